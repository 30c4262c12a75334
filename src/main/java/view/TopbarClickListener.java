/*
 * Callback for the Topbar's two buttons, one method for each side.
 */
package view;

/*标题栏按钮监听*/
public interface TopbarClickListener {
    void leftBtnClick();

    void rightBtnClick();
}
