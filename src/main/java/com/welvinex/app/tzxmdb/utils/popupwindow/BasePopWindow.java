/*
 * PopupWindow base that builds its content from subclass hooks and can dim the host Activity while
 * shown. The constructor calls getLayout, getHeight and getWeight before any subclass constructor
 * body runs, so those overrides must not rely on subclass fields. When isOpenShade is set, the
 * show methods drop the window alpha to 0.4 and onDismiss, registered as its own listener,
 * restores 1. findView and the setter helpers look up children of the inflated view and return
 * them cast to the caller's type.
 */
package com.welvinex.app.tzxmdb.utils.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;

public abstract  class BasePopWindow extends PopupWindow implements PopupWindow.OnDismissListener{
    public Context mContext;
    public View view;

    /**
     * Defaults to false and is never set in this class; a subclass must set it before showing to
     * get the dimming.
     */
    protected boolean isOpenShade;

    public BasePopWindow(Context context){
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Sets the framework's private mLayoutInScreen field to true; a missing or
                // inaccessible field only prints a stack trace and construction carries on.
                Field layoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                layoutInScreen.setAccessible(true);
                layoutInScreen.set(this, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        mContext = context;
        // Runs the subclass override from the base constructor, before the subclass's own field
        // initializers.
        view = getLayout();
        setHeight(getHeight());
        setWidth(getWeight());
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Registering itself is what lets onDismiss undo the dimming.
        setOnDismissListener(this);
    }

    // 设置透明度
    protected void setWindowBackgroundAlpha(float alpha) {
        if (mContext == null) {
            return;
        }
        // A non-Activity context is ignored, because only an Activity exposes a Window to dim.
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            //设置此flag给背后的内容上画一个暗淡的遮罩
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The alpha change on lp takes effect only once it is passed back through
            // setAttributes.
            window.setAttributes(lp);
        }
    }

    /**
     * Overrides PopupWindow.getHeight, so callers of getHeight get this fixed value even after
     * setHeight stores another height.
     */
    public abstract int getHeight();

    /**
     * Supplies the value passed to setWidth in the constructor.
     */
    public abstract int getWeight();

    public abstract View getLayout();

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims before showing, whereas the showAsDropDown variants dim after showing.
        if (isOpenShade) {
            setWindowBackgroundAlpha(0.4f); //设置屏幕透明度
        }

        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // On API 24 only, height becomes the space below the anchor's visible bottom, e.g. a 1920
        // px tall display with the anchor bottom at 400 gives 1520; this overload never applies
        // the shade.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * Places the popup at x 0 and y equal to the anchor's screen y minus originalY, e.g. 800 - 300
     * = 500, and goes through the overridden showAtLocation so the shade still applies.
     */
    public void showUp(View anchor,int originalY){
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0,location[1] - originalY);
    }

    /**
     * 显示在锚点的下方
     *
     * @param anchor 锚点
     */
    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
        if (isOpenShade) {
            setWindowBackgroundAlpha(0.4f); //设置屏幕透明度
        }
    }

    /**
     * 显示在锚点的下方
     *
     * @param anchor 锚点
     * @param xOff   在x轴的水平偏移，正值表示向右，负值，表示向左
     * @param yOff   在y轴的竖直偏移，正值表示向下，负值，表示向上
     */
    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor, xOff, yOff);
        if (isOpenShade) {
            setWindowBackgroundAlpha(0.4f); //设置屏幕透明度
        }
    }

    @Override
    public void onDismiss() {
        if (isOpenShade) {
            setWindowBackgroundAlpha(1f); //设置屏幕透明度
        }
    }
    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the call site; a
     * missing id returns null and the helpers below then throw NullPointerException.
     */
    protected  <T extends View> T findView(int id){
        return view.findViewById(id);
    }

    protected <T extends TextView> T setText(int id, String text){
        TextView v = findView(id);
        v.setText(text);
        return (T)v;
    }

    protected <T extends TextView> T setText(int id, int res){
        TextView v = findView(id);
        // Resolves the string resource through mContext, which the constructor always assigns.
        v.setText(mContext.getResources().getString(res));
        return (T)v;
    }

    protected <T extends TextView> T setTextColor(int id,int color){
        TextView v = findView(id);
        v.setTextColor(mContext.getResources().getColor(color));
        return (T)v;
    }

    protected <T extends TextView> T setTextSize(int id,int size){
        TextView v = findView(id);
        // TextView.setTextSize(float) treats the value as scaled sp.
        v.setTextSize(size);
        return (T)v;
    }

    protected <T extends ImageView> T setImageRes(int id, int res){
        ImageView v = findView(id);
        v.setImageResource(res);
        return (T)v;
    }
}
