package ir.tapsell.plus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The native ad template inflated into its parent, to bind a native ad into.
 */
public class NativeManager {
    public View templateView;

    public static class Builder {
        public ViewGroup parentView;
        public int contentViewTemplate;

        public Builder setParentView(ViewGroup parentView) {
            this.parentView = parentView;
            return this;
        }

        public Builder setContentViewTemplate(int contentViewTemplate) {
            this.contentViewTemplate = contentViewTemplate;
            return this;
        }

        public NativeManager inflateTemplate(Activity activity) {
            NativeManager nativeManager = new NativeManager();
            nativeManager.templateView = LayoutInflater.from(activity).inflate(contentViewTemplate, parentView, false);
            parentView.addView(nativeManager.templateView);
            return nativeManager;
        }
    }
}
