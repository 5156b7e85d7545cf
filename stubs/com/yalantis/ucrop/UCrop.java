/*
 * Working replacement for uCrop, whose served forks need resources this build can't merge: starts
 * UCropActivity for result with the source, the destination, the aspect ratio and the options.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    /**
     * These codes are 100 and 101 here, where uCrop uses 69 and 96, so compare with the constants
     * rather than literal numbers.
     */
    public static final int REQUEST_CROP = 100;
    public static final int RESULT_ERROR = 101;

    static final String EXTRA_INPUT_URI = "input_uri";
    static final String EXTRA_OUTPUT_URI = "output_uri";
    static final String EXTRA_ASPECT_RATIO_X = "aspect_ratio_x";
    static final String EXTRA_ASPECT_RATIO_Y = "aspect_ratio_y";
    static final String EXTRA_ERROR = "error";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        // Extra keys here are short names. uCrop's keys carry its package prefix, so code reading
        // extras by uCrop's own strings finds nothing here.
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        static final String EXTRA_MAX_SIZE_X = "max_size_x";
        static final String EXTRA_MAX_SIZE_Y = "max_size_y";
        static final String EXTRA_COMPRESSION_QUALITY = "compression_quality";

        final Bundle bundle = new Bundle();

        /**
         * The crop screen here reads only the maximum result size and compression quality. The
         * gesture, colour, title and stroke settings are stored but have no effect, unlike in
         * uCrop.
         */
        public void setAllowedGestures(int scale, int rotate, int all) {
            bundle.putIntArray("allowed_gestures", new int[]{scale, rotate, all});
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("hide_bottom_controls", hide);
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        public void setMaxScaleMultiplier(float multiplier) {
            bundle.putFloat("max_scale_multiplier", multiplier);
        }

        public void setToolbarTitle(String title) {
            bundle.putString("toolbar_title", title);
        }

        public void setCropGridStrokeWidth(int width) {
            bundle.putInt("crop_grid_stroke_width", width);
        }

        public void setCropFrameStrokeWidth(int width) {
            bundle.putInt("crop_frame_stroke_width", width);
        }

        public void setToolbarWidgetColor(int color) {
            bundle.putInt("toolbar_widget_color", color);
        }

        public void setToolbarColor(int color) {
            bundle.putInt("toolbar_color", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("status_bar_color", color);
        }

        public void withMaxResultSize(int width, int height) {
            bundle.putInt(EXTRA_MAX_SIZE_X, width);
            bundle.putInt(EXTRA_MAX_SIZE_Y, height);
        }
    }
}
