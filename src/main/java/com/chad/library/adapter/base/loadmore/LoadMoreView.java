package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {


    /**
     * The status is 1 until setLoadMoreStatus(int) changes it; values outside 1 to 4 make
     * convert(BaseViewHolder) do nothing.
     */
    private int loadMoreStatus = 1;
    private boolean loadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    // the flag is passed as true only for the view that matches the current status
    public void convert(BaseViewHolder holder) {
        switch (loadMoreStatus) {

            case 1:
                visibleLoading(holder,false);
                visibleLoadFail(holder,false);
                visibleLoadEnd(holder,false);
                break;
            case 2:
                visibleLoading(holder,true);
                visibleLoadFail(holder,false);
                visibleLoadEnd(holder,false);
                break;
            case 3:
                visibleLoading(holder,false);
                visibleLoadFail(holder,true);
                visibleLoadEnd(holder,false);
                break;
            case 4:
                visibleLoading(holder,false);
                visibleLoadFail(holder,false);
                visibleLoadEnd(holder,true);
                break;
        }

    }

    private void visibleLoading(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadingViewId(),visible);
    }

    private void visibleLoadFail(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadFailViewId(),visible);
    }

    private void visibleLoadEnd(BaseViewHolder holder, boolean visible) {
        // A zero id from getLoadEndViewId() means that view is absent, so it is skipped rather
        // than passed on.
        int resId = getLoadEndViewId();
        if(resId != 0){
            holder.setGone(resId,visible);
        }
    }

    /**
     * True whenever getLoadEndViewId() returns 0; otherwise returns the private flag, which
     * nothing here ever sets to true.
     */
    public final boolean isLoadEndMoreGone(){
        int resId = getLoadEndViewId();
        if(resId == 0){
            return true;
        }
        return loadMoreEndGone ;
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();




}
