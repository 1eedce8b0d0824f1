/*
 * Shows paths two per row for a list, with each row holding a left and right cell built from
 * parallel `paths` and `infos` entries, after skipping the first `startOffset` paths. For each
 * cell, `getView` attaches a lazily loading drawable and queues the same load request on the
 * hosting `AnimationActivity`'s manager as a `SlideItem`. It also overlays a small layout with the
 * folder label and photo count. A click on either cell opens `MainActivity` with that cell's
 * folder name. The context must be an `AnimationActivity`, because both `getView` and the click
 * listener cast it.
 */
package com.ixnoza.photoanimationstudio.animation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnoza.photoanimationstudio.AppConstants.FolderInfo;
import com.ixnoza.photoanimationstudio.AppConstants.NamedCount;
import com.ixnoza.photoanimationstudio.AppConstants.SlideItem;
import com.ixnoza.photoanimationstudio.R;
import com.ixnoza.photoanimationstudio.playgif.MainActivity;
import com.bramerel.newpackage.HorizontialListView;
import com.bramerel.photoplayer.cache.ImageLoadRequest;
import com.bramerel.photoplayer.cache.LoadRequestDrawable;

import java.io.File;
import java.util.List;

public class AnimationGridAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * Indexed in step with `infos`, so a path and its `FolderInfo` share one absolute index.
     */
    private List<String> paths = null;

    private List<FolderInfo> infos = null;
    private int itemWidth = 120;
    private int itemHeight = 150;
    public int count = 0;
    /**
     * Holds the last position passed to `getView`.
     */
    public int currentRow = 0;
    private int startOffset = 0;

    /**
     * Keeps references to one row's two containers, images and titles, and is stored as the row
     * view's tag.
     */
    public static class ViewHolder {

        public RelativeLayout leftContainer;
        public RelativeLayout rightContainer;
        public ImageView leftImage;
        public TextView leftTitle;

        public ImageView rightImage;
        public TextView rightTitle;
    }

    public AnimationGridAdapter(Context context, List<String> paths, List<FolderInfo> infos, int itemWidth, int itemHeight, int startOffset) {

        this.context = context;
        this.paths = paths;
        this.infos = infos;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.startOffset = startOffset;

        inflater = LayoutInflater.from(this.context);

        // Row count, from startOffset, rounds up so an odd last path still gets a row: 5 paths
        // give 2 + 1 = 3 rows.
        count = (paths.size() - startOffset) / 2;

        if (((this.paths.size() - startOffset) % 2) > 0) {
            count++;
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns no item and id 0; each cell instead carries its path, index and `FolderInfo` in view
     * tags.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces both lists and recomputes the row count the same way as the constructor, keeping
     * the original `startOffset`.
     */
    public synchronized void setData(List<String> paths, List<FolderInfo> infos) {

        this.paths = paths;

        count = (this.paths.size() - startOffset) / 2;

        if (((this.paths.size() - startOffset) % 2) > 0) {
            count++;
        }
        this.infos = infos;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Index of the left cell's path. With startOffset 0, row 2 starts at path 4.
        int first = (2 * position + startOffset);

        // For a position whose left index lies past the last path, returns null and builds no
        // view.
        if (first > (paths.size() - 1)) {
            return null;
        }

        currentRow = position;

        ViewHolder viewHolder = new ViewHolder();
        // Inflates a fresh row on every call, so `convertView` is not used.
        View viewGroup = inflater.inflate(R.layout.animation_listitem, null);

        viewHolder.leftContainer = (RelativeLayout) viewGroup.findViewById(R.id.grid_item_0);
        // Both cells get the fixed size given to the constructor, with 2 pixels of padding on each
        // side.
        viewHolder.leftContainer.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
        viewHolder.leftContainer.setPadding(2, 2, 2, 2);

        viewHolder.rightContainer = (RelativeLayout) viewGroup.findViewById(R.id.grid_item_1);
        viewHolder.rightContainer.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
        viewHolder.rightContainer.setPadding(2, 2, 2, 2);

        viewHolder.leftImage = (ImageView) viewGroup.findViewById(R.id.image0);
        viewHolder.leftTitle = (TextView) viewGroup.findViewById(R.id.title0);
        viewHolder.rightImage = (ImageView) viewGroup.findViewById(R.id.image1);
        viewHolder.rightTitle = (TextView) viewGroup.findViewById(R.id.title1);

        viewGroup.setTag(viewHolder);
        String path = paths.get(first);

        // Stores the path with its absolute index under `tagg2`; the click listener reads only
        // `tag_second`.
        NamedCount namedCount = new NamedCount();
        namedCount.name = path;
        namedCount.count = first;
        viewHolder.leftContainer.setTag(R.id.tagg2, namedCount);
        viewHolder.leftContainer.setOnClickListener(itemClickListener);
        viewHolder.leftContainer.setBackgroundResource(android.R.color.transparent);

        // The one request object is both wrapped by the drawable and queued on the manager in a
        // `SlideItem` with id `first`.
        ImageLoadRequest request = new ImageLoadRequest(context, first, null, path, viewHolder.leftImage);
        request.setType(3);

        LoadRequestDrawable drawable = new LoadRequestDrawable(request);
        viewHolder.leftImage.setImageDrawable(drawable);

        SlideItem item = new SlideItem();
        item.slideId = first;
        item.slideName = path;
        item.slideSource = request;

        ((AnimationActivity) context).manager.enqueue(item);
        viewHolder.leftTitle.setText("");

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.slideshow_galleryfolder, null);
        // `infos` is read at the same absolute index as `paths`, so it must be at least as long as
        // `paths`.
        FolderInfo folderInfo = infos.get(first);
        File file = new File(folderInfo.folderName);
        TextView foldername = (TextView) layout.findViewById(R.id.name);
        // The label is the file name cut at its first dot, for example "clip.anim.gif" gives
        // "clip".
        foldername.setText(file.getName().substring(0, file.getName().indexOf(".")));

        TextView picturecount = (TextView) layout.findViewById(R.id.picturecount);
        picturecount.setText(folderInfo.photoCount + "");

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        viewHolder.leftContainer.addView(layout, params);
        // This `FolderInfo` is what the click listener uses to pick the folder to open.
        viewHolder.leftContainer.setTag(R.id.tag_second, folderInfo);

        // From here on, `first` is the right cell's index.
        first++;

        // Odd last path: with 5 paths and offset 0, row 2 has left index 4 and right index 5, so
        // the right cell is cleared and its listeners removed.
        if (first >= paths.size()) {
            viewHolder.rightImage.setImageDrawable(null);
            viewHolder.rightTitle.setText("");
            viewHolder.rightContainer.setBackgroundResource(android.R.color.transparent);
            viewHolder.rightContainer.setOnClickListener(null);
            viewHolder.rightContainer.setOnLongClickListener(null);
            return viewGroup;
        }

        path = paths.get(first);


        viewHolder.rightContainer.setOnClickListener(itemClickListener);
        namedCount = new NamedCount();
        namedCount.name = path;
        namedCount.count = first;
        viewHolder.rightContainer.setTag(R.id.tagg2, namedCount);

        viewHolder.rightContainer.setBackgroundResource(android.R.color.transparent);


        request = new ImageLoadRequest(context, first, null, path, viewHolder.rightImage);
        request.setType(3);

        drawable = new LoadRequestDrawable(request);
        viewHolder.rightImage.setImageDrawable(drawable);

        item = new SlideItem();
        item.slideId = first;
        item.slideName = path;
        item.slideSource = request;
        ((AnimationActivity) context).manager.enqueue(item);
        viewHolder.rightTitle.setText("");

        layout = (LinearLayout) inflater.inflate(R.layout.slideshow_galleryfolder, null);
        folderInfo = infos.get(first);
        file = new File(folderInfo.folderName);
        foldername = (TextView) layout.findViewById(R.id.name);
        foldername.setText(file.getName().substring(0, file.getName().indexOf(".")));

        picturecount = (TextView) layout.findViewById(R.id.picturecount);
        picturecount.setText(folderInfo.photoCount + "");

        params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        viewHolder.rightContainer.addView(layout, params);
        viewHolder.rightContainer.setTag(R.id.tag_second, folderInfo);

        return viewGroup;
    }

    /**
     * One shared listener serves every cell, and it tells cells apart only by their `tag_second`
     * tag.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // swallow this click and let the next one through
            if (!HorizontialListView.clickEnabled) {
                // Re-enables clicks so that the next click is handled.
                HorizontialListView.clickEnabled = true;
                return;
            }

            FolderInfo tag = (FolderInfo) view.getTag(R.id.tag_second);
            Intent intent = new Intent(context, MainActivity.class);
            // The folder name goes to `MainActivity` under the extra key "gifpath".
            intent.putExtra("gifpath", tag.folderName);
            context.startActivity(intent);
            // If the activity's loader thread is still running when leaving, `hasPendingLoad` is
            // set on the activity.
            if (((AnimationActivity) context).loaderThread.isAlive()) {
                ((AnimationActivity) context).hasPendingLoad = true;
            }
        }
    };


}
