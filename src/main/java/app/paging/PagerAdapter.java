package app.paging;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base pager adapter. Subclasses must supply getCount and isViewFromObject, and must override
 * instantiateItem and destroyItem (or their View-typed forms), because those defaults throw.
 */
public abstract class PagerAdapter {
    public final DataSetObservable observable;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object obj);

    public PagerAdapter() {
        observable = new DataSetObservable();
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public float getPageWidth(int position) {
        return 1.0f;
    }

    /**
     * Forwards to the View-typed form, which throws unless it is overridden. Overriding either one
     * of the pair is enough.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItemView(container, position);
    }

    @Deprecated
    public Object instantiateItemView(View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /**
     * Follows the same forwarding rule as instantiateItem, so one of the pair must be overridden.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItemView(container, position, object);
    }

    @Deprecated
    public void destroyItemView(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /**
     * The update hooks forward to empty View-typed methods, so overriding them is optional.
     */
    public void startUpdate(ViewGroup container) {
        startUpdateView(container);
    }

    @Deprecated
    public void startUpdateView(View container) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItemView(container, position, object);
    }

    @Deprecated
    public void setPrimaryItemView(View container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdateView(container);
    }

    @Deprecated
    public void finishUpdateView(View container) {
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public Parcelable saveState() {
        return null;
    }

    /**
     * DataSetObservable rejects a null observer or one that is already registered, so each
     * register call needs a matching unregister.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        this.observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observable.unregisterObserver(observer);
    }

    public int getItemPosition(Object object) {
        return -1;
    }

    public void setPagerObserver(DataSetObserver observer) {
        // Only takes the lock; the observer is not kept.
        synchronized (this) {
        }
    }
}
