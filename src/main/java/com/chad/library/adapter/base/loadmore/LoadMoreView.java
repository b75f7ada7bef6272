package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {


    /**
     * Mode is 1 until a(int) changes it; values outside 1 to 4 make a(BaseViewHolder) do nothing.
     */
    private int a = 1;
    private boolean b = false;

    public void a(int mode) {
        this.a = mode;
    }

    public int a() {
        return a;
    }

    // the flag is passed as true only for the resource that matches the current mode
    public void a(BaseViewHolder holder) {
        switch (a) {

            case 1:
                a(holder,false);
                b(holder,false);
                c(holder,false);
                break;
            case 2:
                a(holder,true);
                b(holder,false);
                c(holder,false);
                break;
            case 3:
                a(holder,false);
                b(holder,true);
                c(holder,false);
                break;
            case 4:
                a(holder,false);
                b(holder,false);
                c(holder,true);
                break;
        }

    }

    private void a(BaseViewHolder holder, boolean isRepeat) {
        holder.b(d(),isRepeat);
    }

    private void b(BaseViewHolder holder, boolean isRepeat) {
        holder.b(e(),isRepeat);
    }

    private void c(BaseViewHolder holder, boolean isRepeat) {
        // A zero id from f() means that resource is absent, so it is skipped rather than passed
        // on.
        int resId = f();
        if(resId != 0){
            holder.b(resId,isRepeat);
        }
    }

    /**
     * True whenever f() returns 0; otherwise returns the private flag, which nothing here ever
     * sets to true.
     */
    public final boolean b(){
        int resId = f();
        if(resId == 0){
            return true;
        }
        return b ;
    }

    public abstract int c();

    protected abstract int d();

    protected abstract int e();

    protected abstract int f();




}
