/*
 * Full-screen slideshow of the image paths passed in the launching intent. Each gallery page is
 * built by PhotoPageView, which queues a SlideItem in the shared ImagePool. Loaded bitmaps return
 * as what-0 messages and are applied only if the view still holds the same load request. A flip
 * thread sends a tick every flipIntervalMs to advance the gallery, while MusicPlayerService plays
 * background tracks named by the settings. A configuration change swaps between two layouts, each
 * with its own gallery, handler and flip thread, and carries the current position across.
 */
package com.bramerel.easyphotoplayer.play;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.AppConstants.ImageUpdate;
import com.ixnoza.photoanimationstudio.AppConstants.SlideItem;
import com.ixnoza.photoanimationstudio.ImageCache;
import com.ixnoza.photoanimationstudio.R;
import com.bramerel.photoplayer.cache.ImageBitmapHelper;
import com.bramerel.photoplayer.cache.ImageLoadRequest;
import com.bramerel.photoplayer.cache.LoadRequestDrawable;
import com.bramerel.photoplayer.utility.ImageFileUtil;
import com.bramerel.photoplayer.utility.MediaUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayFlingActivity extends Activity {


    private String folderName;
    private AdView adView;

    /**
     * One gallery page: an ImageView showing a placeholder drawable tied to its load request, plus
     * a queued SlideItem whose load later replaces the placeholder.
     */
    private class PhotoPageView extends LinearLayout {


        public PhotoPageView(Context context, int index) {
            super(context);

            ImageLoadRequest photoSource = null;
            MediaUtils.clearCache();

            setOrientation(VERTICAL);
            setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

            ImageView imageView = new ImageView(context);
            // A position past the end is clamped to the last path; example: with 5 paths, index 7
            // becomes 4.
            if (index > imagePaths.size() - 1) {
                index = imagePaths.size() - 1;
            }


            boolean getPhotoFromWebFailure = false;

            if (getPhotoFromWebFailure) {
                imageView.setImageBitmap(null);
            } else {

                // Stored effect and rotation per slide index; each is 0 when nothing was saved.
                int effect = prefs.getInt(AppConstants.photoEffectKey + index, 0);
                int rotation = prefs.getInt(AppConstants.photoRotationKey + index, 0);

                if (!getPhotoFromWebFailure) {
                    // The same request object goes into the placeholder drawable and the
                    // SlideItem, and applyLoadedImage compares the view's current request with it
                    // before applying a result.
                    photoSource = new ImageLoadRequest(PlayFlingActivity.this, index, null, imagePaths.get(index), imageView);
                }
                imageView.setImageDrawable(new LoadRequestDrawable(photoSource));

                SlideItem item = new SlideItem();
                item.slideId = index;
                item.slideName = imagePaths.get(index);
                item.slideEffect = effect;
                item.slideRotation = rotation;
                item.slideSource = photoSource;

                // Queued only after every field is set, because the producer thread may pop it at
                // once.
                imagePool.submit(item);

            }


            addView(imageView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            // The page's tag is the path of the image it shows.
            setTag(imagePaths.get(index));
        }
    }

    private FlingGallery2 mainGallery;
    private FlingGallery2 secondGallery;

    /**
     * Static, so it outlives the activity and is shared by every instance.
     */
    public static Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();

    private Thread mainFlipThread;
    private Thread secondFlipThread;

    private String systemClip;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private Activity activity = null;

    /**
     * Volatile because the flip threads read it while the UI thread sets it in onDestroy and
     * during layout switches.
     */
    private volatile boolean stopped = false;

    /**
     * Set by loadPlayConfig; types 8 and 9 raise the flip interval to at least 3000 ms.
     */
    public int transitionType = 0;

    private ArrayList<String> musicPaths = new ArrayList<>();

    /**
     * Delay between automatic flips, recomputed by loadPlayConfig as (speed + 1) * 1000.
     */
    public int flipIntervalMs = 1000;
    private boolean serviceBound = false;
    private MusicPlayerService musicService = null;
    private boolean loaded = false;
    private View mainView = null;
    private View secondView = null;

    /**
     * Gallery position carried across layout switches; 0 on first creation.
     */
    private int savedPosition;

    /**
     * Touch is enabled on the main gallery only when the given visibility is GONE; any other value
     * disables it.
     */
    public void setGalleryTouchable(int visibility) {
        if (View.GONE == visibility) {
            mainGallery.setCanTouch(true);
        } else {
            mainGallery.setCanTouch(false);
        }
    }

    public ImagePool imagePool;


    /**
     * Static, so it is shared across instances; onCreate replaces it with the list from the
     * intent.
     */
    public static ArrayList<String> imagePaths;

    /**
     * The whole flag set is compared in loadPlayConfig, not a single bit.
     */
    private int launchFlags = 0;
    private View bannerContainer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismisses the keyguard and keeps the screen on while the slideshow runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        prefs = getSharedPreferences("base64", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Intent intent = getIntent();

        // A view intent supplies one image from its data URI; otherwise the list, folder name and
        // clip come from extras.
        if (isViewIntent()) {
            imagePaths = new ArrayList<>();
            imagePaths.add(intent.getData().getPath());
        } else {
            imagePaths = intent.getStringArrayListExtra("data");
            folderName = intent.getStringExtra("fold_name");
            systemClip = intent.getStringExtra("system_clip");
        }

        imagePaths = PlaylistHelper.asPlaylist(imagePaths);
        this.launchFlags = intent.getFlags();

        // Set to an empty string so later code never sees null.
        if (systemClip == null) systemClip = "";

        // viewMode is static, so it is reset here to match the main layout set below.
        viewMode = "main";
        LayoutInflater inflater = getLayoutInflater();
        // Both layouts are inflated once and kept, so each switch reuses the same view trees.
        mainView = inflater.inflate(R.layout.play_view_main, null);
        secondView = inflater.inflate(R.layout.play_view_main3, null);


        // Started before the adapter is set, so page requests are consumed as soon as they are
        // submitted.
        imagePool = ImagePool.getInstance(this);
        imagePool.start(this);

        setContentView(mainView);

        // Must run before the flip thread starts, because it calls loadPlayConfig, which sets
        // flipIntervalMs.
        startMusicService();

        mainGallery = (FlingGallery2) findViewById(R.id.play_horizontalview);

        // Each call builds a fresh page and ignores convertView, so every position the gallery
        // shows submits a new load.
        mainGallery.setAdapter(new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_list_item_1, imagePaths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                return new PhotoPageView(getApplicationContext(), position);
            }
        }, savedPosition);

        mainFlipThread = new Thread(new MainFlipTask());
        mainFlipThread.start();

        setupBannerAd();

    }

    private void startMusicService() {

            loadPlayConfig();

            // The service is only started and bound when loadPlayConfig found at least one track.
            if (musicPaths.size() > 0) {

                Intent i = new Intent(this, MusicPlayerService.class);
                startService(i);

                // The result records whether onDestroy or the delayed task must unbind later.
                serviceBound = bindService(i, serviceConnection, BIND_AUTO_CREATE);

                // give the service time to connect before starting playback
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // If the activity was destroyed within the delay, playback is not
                            // started; onDestroy has already released the binding.
                            if (stopped) {
                                if (serviceBound) {
                                    unbindService(serviceConnection);
                                }
                            } else {
                                // Playback starts only if the connection arrived within the 2000
                                // ms delay; otherwise no music plays.
                                if (musicService != null) {
                                    // The index is set before setPlaylist, because setPlaylist
                                    // loads the track at the current index.
                                    musicService.setCurrentIndex(0);
                                    musicService.setPlaylist(musicPaths);
                                    musicService.play();

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ImageFileUtil.appendLog("postDelayed(new Runnable()" +
                                            "run error:" + e.getMessage()
                            );
                        }

                    }
                }, 2000);


            }

    }

    public String firstMusicPath;

    /**
     * Fills musicPaths, transitionType and flipIntervalMs. The read-permission flag reads settings
     * from files next to the first image; otherwise they come from preferences. musicPaths is
     * appended to and never cleared.
     */
    private void loadPlayConfig() {

        if (launchFlags == Intent.FLAG_GRANT_READ_URI_PERMISSION) {
            File image = new File(imagePaths.get(0));
            // The settings file and the music folder are both looked up beside the first image, so
            // imagePaths needs at least one entry.
            String configPath = image.getParent() + File.separatorChar + "param.pas";
            File musicFolder = new File(image.getParent() + "/music");
            File[] music = musicFolder.listFiles();
            if (music != null) {
                // order the tracks by their "<index>_" file name prefix
                for (int i = 0; i < music.length; i++) {
                    for (int j = 0; j < music.length; j++) {
                        String musicPath = music[j].getAbsolutePath();
                        if (music[j].getName().startsWith(i + "_")) {
                            musicPaths.add(musicPath);
                            break;
                        }
                    }
                }
                if (music.length > 0) {
                    // This is the first entry of the raw listing, not the first track in
                    // musicPaths.
                    firstMusicPath = music[0].getAbsolutePath();
                }
            }

            List<String> lines = ImageFileUtil.readLines(configPath);
            // Only the first line of the settings file is used.
            String configItem = lines.get(0);
            this.transitionType = ImageFileUtil.parseFirstInt(configItem);
            // The second value is a speed step; for example, 2 gives (2 + 1) * 1000 = 3000 ms.
            this.flipIntervalMs = (ImageFileUtil.parseSecondInt(configItem) + 1) * 1000;


            // Example: transition 9 with speed 0 gives 1000 ms, which is raised to 3000.
            if (transitionType == 9 && flipIntervalMs < 3000) flipIntervalMs = 3000;
            if (transitionType == 8 && flipIntervalMs < 3000) flipIntervalMs = 3000;


        } else {


            this.transitionType = prefs.getInt(AppConstants.transitionKey, 0);

            loadMusicPaths();

            // The default speed 2 gives 3000 ms.
            flipIntervalMs = (prefs.getInt(AppConstants.speedKey, 2) + 1) * 1000;


            if (transitionType == 9 && flipIntervalMs < 3000) flipIntervalMs = 3000;
            if (transitionType == 8 && flipIntervalMs < 3000) flipIntervalMs = 3000;

        }
    }

    @Override
    protected void onDestroy() {

        // Drops pending requests; the producer itself is stopped in onPause.
        if (imagePool.isRunning()) {
            imagePool.clear();
        }

        if (musicService != null) {
            musicService.stopPlayback();
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // This ends the flip loops, and a pending delayed music start sees it and starts nothing.
        stopped = true;
        mainFlipThread.interrupt();
        if (secondFlipThread != null) secondFlipThread.interrupt();
        // flipEnabled is static, so it is set back to true for the next instance.
        flipEnabled = true;

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            MusicPlayerService.LocalBinder localBinder = (MusicPlayerService.LocalBinder) iBinder;
            musicService = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            musicService = null;
        }
    };

    /**
     * what 0 applies a bitmap posted by ImagePool; what 1 is the flip tick from MainFlipTask.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ImageUpdate update = (ImageUpdate) msg.obj;
                    applyLoadedImage(update);
                    break;
                case 1:

                    // Ticks that arrive while flipEnabled is false are dropped, not deferred.
                    if (flipEnabled) mainGallery.flingNext();

                    break;
            }
        }
    };

    /**
     * Counterpart of mainHandler for the second layout; its flip tick is what 3, sent by
     * SecondFlipTask.
     */
    public Handler secondHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ImageUpdate update = (ImageUpdate) msg.obj;
                    applyLoadedImage(update);
                }


                break;
                case 3:

                    if (flipEnabled) secondGallery.flingNext();

                    break;
            }
        }
    };

    @Override
    protected void onResume() {

        // Restarts the producer that onPause stopped.
        if (!imagePool.isRunning()) {
            imagePool.start(this);
        }

        super.onResume();

        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
        // stop joins the producer thread, so this call waits until the thread has ended.
        if (imagePool.isRunning()) {
            imagePool.stop();
        }
    }


    public static String viewMode = "main";
    public static boolean flipEnabled = true;

    public class MainFlipTask implements Runnable {

        /**
         * The first flip comes after a third of the interval; example: 3000 ms gives a first delay
         * of 990 ms, then 3000 ms each time.
         */
        private boolean firstTick = true;

        @Override
        public void run() {

            while (!stopped) {
                try {
                    if (firstTick) {
                        firstTick = false;
                        Thread.sleep((long) (flipIntervalMs * 0.33));
                    } else {
                        Thread.sleep(flipIntervalMs);
                    }
                } catch (InterruptedException e) {
                    // Interrupted by onDestroy or a layout switch: end without flinging.
                    return;
                }
                // Each tick is a new message handled on the main thread by mainHandler.
                Message msg = new Message();
                msg.what = 1;
                mainHandler.sendMessage(msg);
            }
        }
    }

    public class SecondFlipTask implements Runnable {


        @Override
        public void run() {

            while (!stopped) {
                try {
                    // Unlike MainFlipTask, the first flip also waits a full interval.
                    Thread.sleep(flipIntervalMs);
                    Message msg = new Message();
                    msg.what = 3;
                    secondHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * The bitmap is applied only if the view is still reachable and still holds the request that
     * started this load, so a view that now shows another request keeps it.
     */
    private void applyLoadedImage(ImageUpdate update) {
        WeakReference<ImageView> ref = update.imageViewRef;
        ImageLoadRequest originalRequest = update.photoSource;
        if (ref != null) {
            ImageView imageView = ref.get();
            boolean requestPending = ImageBitmapHelper.getRequestFor(imageView) == originalRequest;
            if (requestPending) {
                imageView.setImageBitmap(update.bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    /**
     * Only ACTION_VIEW counts; a null action gives false.
     */
    private boolean isViewIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change passed here swaps the layout, whatever changed.
        toggleViewMode();
    }

    private void toggleViewMode() {
        if (viewMode.equals("main")) {
            viewMode = "second";
            switchToSecond();
        } else {
            viewMode = "main";
            switchToMain();
        }
    }

    /**
     * Steps run in order: the second flip thread is ended, queued loads and the image cache are
     * dropped, and the position is saved before the main gallery is rebuilt at it.
     */
    private void switchToMain() {
        stopped = true;
        secondFlipThread.interrupt();
        imagePool.clear();
        ImageCache.cache.clear();
        // Read before setContentView replaces the second layout.
        savedPosition = secondGallery.getCurrentPosition();

        // Rereads the transition and interval that the new flip thread uses.
        loadPlayConfig();
        setContentView(mainView);

        mainGallery = (FlingGallery2) findViewById(R.id.play_horizontalview);

        mainGallery.setAdapter(new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_list_item_1, imagePaths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                return new PhotoPageView(getApplicationContext(), position);
            }
        }, savedPosition);

        // Cleared only after the old flip thread was interrupted, so the new thread's loop can
        // run.
        stopped = false;
        mainFlipThread = new Thread(new MainFlipTask());
        mainFlipThread.start();

    }

    /**
     * Counterpart of switchToMain for the second layout, using secondGallery, SecondFlipTask and
     * the saved main position.
     */
    private void switchToSecond() {
        stopped = true;
        mainFlipThread.interrupt();
        imagePool.clear();
        ImageCache.cache.clear();
        savedPosition = mainGallery.getCurrentPosition();

        loadPlayConfig();
        setContentView(secondView);

        secondGallery = (FlingGallery2) findViewById(R.id.play_horizontalview3);

        secondGallery.setAdapter(new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_list_item_1, imagePaths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                return new PhotoPageView(getApplicationContext(), position);
            }
        }, savedPosition);

        stopped = false;
        secondFlipThread = new Thread(new SecondFlipTask());
        secondFlipThread.start();

    }


    private void loadMusicPaths() {

        SharedPreferences prefs = this.getSharedPreferences("base64", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Tracks are stored as a count plus one string per index; a missing entry adds an empty
        // path.
        int musicCount = prefs.getInt(AppConstants.musicCountKey, 0);
        for (int i = 0; i < musicCount; i++) {
            String musicPath = prefs.getString(AppConstants.musicItemKey + i, "");
            musicPaths.add(musicPath);
        }
    }

    /**
     * Adds a banner ad view to the main layout's container and starts loading it; it must run
     * after setContentView(mainView) so that the container can be found.
     */
    private void setupBannerAd() {

        // Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        bannerContainer = (FrameLayout) findViewById(R.id.play_banner_ad_container);

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) bannerContainer).addView(adView, layoutParams);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


}
