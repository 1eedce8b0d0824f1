/*
 * Returns the given image path list unchanged, as the same object.
 */
package com.bramerel.easyphotoplayer.play;

import java.util.ArrayList;

public class PlaylistHelper {
    public static ArrayList<String> asPlaylist(ArrayList<String> imagePaths){
        return imagePaths;
    }
}
