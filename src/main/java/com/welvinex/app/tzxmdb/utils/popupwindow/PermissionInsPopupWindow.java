/*
 * Popup that inflates popup_permission_ins at full width and content height and shows one message
 * in tv_content. The base constructor inflates the layout first, then createView finds the text
 * view, so setContent works only after construction.
 */
package com.welvinex.app.tzxmdb.utils.popupwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvinex.app.tzxmdb.R;

public class PermissionInsPopupWindow extends BasePopWindow {

    private TextView tv_content;

    private String content;

    public PermissionInsPopupWindow(Context context){
        super(context);
        createView();
    }

    private void createView(){
        tv_content = findView(R.id.tv_content);
    }

    public void setContent(String content){
        this.content = content;
        tv_content.setText(content);
    }

    /**
     * Read by the base constructor while tv_content is still null, so it returns only a constant.
     */
    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View getLayout() {
        return View.inflate(mContext, R.layout.popup_permission_ins,null);
    }
}
