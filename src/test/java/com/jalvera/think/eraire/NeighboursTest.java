/*
 * Robolectric tests of the neighbours board and where it leads: a topic with likes, comments,
 * replies and sharing, the user's own topics with deletion, and posting a new topic. board() logs
 * in, builds MainActivity, opens the neighbours tab and waits until the first page of six cards is
 * laid out. The other helpers read row text from RecyclerView holders, which exist only for rows
 * on screen. Tests change the backend's "neighbours" array before a refresh and read it back
 * through stored, and one test holds the Backend class monitor so that a tap lands while a refresh
 * is still open.
 */
package com.jalvera.think.eraire;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;
import in.srain.cube.views.ptr.PtrFrameLayout;
import jobs.JobTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20-J23: the neighbours' board, a topic, my topics and posting a topic. */
public class NeighboursTest extends JobTest {

    /**
     * Set by board() or by a test that builds the screen itself; helpers and later steps read the
     * tab's views from it.
     */
    private MainActivity main;

    /** The main screen's neighbours tab, its first page loaded. */
    private RecyclerView board() {
        // The tab refuses logged-out users, as neighboursTabNeedsLogin shows, so login comes
        // before the activity is built.
        login("1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rbNeighboursMain)).performClick();
        // The RecyclerView is looked up on every check because it may not exist until the tab's
        // page is shown; six items make the first page.
        waitFor("the first page", () -> main.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 6);
        return shown((RecyclerView) main.findViewById(R.id.recyclerView));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of view id in the list's first row, "" while it is not laid out. */
    private static String first(RecyclerView list, int id) {
        // A holder exists only for a laid-out row; returning "" lets a waited-on condition read
        // false instead of throwing.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? "" : text(row.itemView, id);
    }

    /** The list, once its rows are laid out. */
    private static RecyclerView shown(RecyclerView list) {
        waitFor("the rows", () -> list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** The text of view id in each row, scrolling down to it; the list is left at its top. */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled into view first, because off-screen positions have no holder;
            // at is a final copy of i for the lambda.
            list.scrollToPosition(i);
            int at = i;
            waitFor("row " + i, () -> list.findViewHolderForAdapterPosition(at) != null);
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView, id));
        }
        // The list goes back to the top and is laid out again, so the caller can use first()
        // straight away.
        list.scrollToPosition(0);
        shown(list);
        return texts;
    }

    /**
     * The third child of a top bar is its right-hand button: 发布 on the board and submit on the
     * posting form.
     */
    private static void rightButton(View topbar) {
        ((ViewGroup) topbar).getChildAt(2).performClick();
    }

    /**
     * Finds a topic in the backend's neighbours array by mId; null means that no such topic is
     * stored.
     */
    private static JSONObject stored(long mId) throws Exception {
        return Backend.find(Backend.data.getJSONArray("neighbours"), "mId", mId);
    }

    @Test
    public void neighboursTabNeedsLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rbNeighboursMain)).performClick();
        settle(300);
        // Without login the tab shows a dialog asking the user to log in, the home tab stays
        // checked and the board's list is never inflated.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先登录"));
        assertTrue(((RadioButton) main.findViewById(R.id.rbHomeMain)).isChecked());
        assertEquals(null, main.findViewById(R.id.recyclerView));
    }

    /** J20: newest first, pull to refresh reloads page 1 (no doubles), a card opens its topic. */
    @Test
    public void boardShowsTopicsRefreshesAndOpensOne() throws Exception {
        RecyclerView list = board();
        assertEquals("捡到一串钥匙，挂着蓝色小熊挂件，失主请到3号楼门卫领取。",
                first(list, R.id.tv_stagger_content));
        Backend.data.getJSONArray("neighbours").put(new JSONObject("{mId: 9, oId: '2', kind: '3', reDa: '2024-06-02 09:00',"
                + " cont: '出售旧书一批', pics: [], likes: [], comments: []}"));
        ((PtrFrameLayout) main.findViewById(R.id.neighbor_ptr_frame)).autoRefresh();
        waitFor("the refreshed page", () -> "出售旧书一批".equals(first(list, R.id.tv_stagger_content)));
        // mId 9 is newer than the rest, so it heads page 1 and the count stays at six; the oldest
        // card moves off the page.
        assertEquals(6, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        NeighbourTopicActivity topic = next(main, NeighbourTopicActivity.class);
        // texts ends each text with a newline, which is why the expected content has a trailing
        // one.
        waitFor("the topic", () -> texts(topic.findViewById(R.id.tv_topic_content)).equals("出售旧书一批\n"));
        // The kind '3' given to the inserted topic is shown as this type name.
        assertEquals("跳骚市场", text(topic.getWindow().getDecorView(), R.id.tv_topic_type));
    }

    /** A card tapped while a refresh is on its way opens the topic it shows. */
    @Test
    public void cardTappedDuringARefreshOpensItsTopic() {
        RecyclerView list = board();
        PtrFrameLayout ptr = main.findViewById(R.id.neighbor_ptr_frame);
        String shown = first(list, R.id.tv_stagger_content);
        // Both the refresh and the tap happen while this thread holds the Backend class monitor,
        // so backend work that takes the same monitor cannot finish between them.
        synchronized (Backend.class) {
            ptr.autoRefresh();
            waitFor("the refresh", ptr::isRefreshing);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        waitFor("the refreshed page", () -> !ptr.isRefreshing());
        NeighbourTopicActivity topic = next(main, NeighbourTopicActivity.class);
        // The opened topic must be the one read before the refresh, plus the newline that texts
        // adds.
        waitFor("the topic", () -> texts(topic.findViewById(R.id.tv_topic_content)).equals(shown + "\n"));
    }

    /** Scrolling to the end loads the next page while there is one, and stops at the last. */
    @Test
    public void boardPagesUpToTheLast() {
        RecyclerView list = board();
        // Clearing the log first means only the page requests made after the first page are
        // counted below.
        ShadowLog.clear();
        list.smoothScrollToPosition(5);
        // Scrolling to row 5, the last of the six, loads page 2, which adds two rows for eight in
        // all.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 8);
        list.smoothScrollToPosition(7);
        settle(1500);
        assertEquals(8, list.getAdapter().getItemCount());
        List<String> asked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FragmentNeighbours")) asked.add(item.msg);
        // After the clear, exactly one page request is logged under the FragmentNeighbours tag,
        // for page 2; reaching row 7, the last, asks for no page 3.
        assertEquals("[page=2]", asked.toString());
    }

    /** J21: like once (a second like is refused), comment, reply to the comment, share with the picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the shared picture is decoded
    public void topicLikesCommentsRepliesAndShares() throws Exception {
        RecyclerView list = board();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        NeighbourTopicActivity topic = next(main, NeighbourTopicActivity.class);
        topic.findViewById(R.id.rl_topic_share).performClick(); // before the topic and its picture have come
        // The share tapped before the topic loaded may start something, so the started activities
        // are cleared to keep it from being taken for the later share.
        shadowOf(topic).clearNextStartedActivities();
        TextView like = (TextView) topic.findViewById(R.id.tv_topic_like);
        ViewPager pictures = (ViewPager) topic.findViewById(R.id.topic_viewpager);
        // Liking waits until the first picture is decoded, and the share at the end needs that
        // picture for its stream.
        waitFor("the picture", () -> pictures.getChildCount() > 0 && ((ImageView) pictures.getChildAt(0)).getDrawable() != null);
        like.performClick();
        waitFor("the like", () -> like.getText().toString().equals("1"));
        like.performClick();
        // A second like is answered with a 您已点赞 toast and leaves the count at 1.
        waitFor("the refusal", () -> "您已点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", like.getText().toString());

        EditText input = (EditText) topic.findViewById(R.id.et_commenttext);
        ListView comments = (ListView) topic.findViewById(R.id.lv_comments);
        topic.findViewById(R.id.tv_topic_comments).performClick();
        input.setText("是我的钥匙");
        topic.findViewById(R.id.bt_sending).performClick();
        // A comment is shown as author, colon and text; the reply checked below is shown as
        // author, then 回复：, then the text.
        waitFor("the comment", () -> comments.getCount() == 1 && texts(comments).contains("小区业主: 是我的钥匙"));
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, topic.findViewById(R.id.ll_topic_inputbox).getVisibility());
        input.setText("马上去领");
        topic.findViewById(R.id.bt_sending).performClick();
        waitFor("the reply", () -> texts(comments).contains("小区业主 回复：马上去领"));

        topic.findViewById(R.id.rl_topic_share).performClick();
        // The share is wrapped in a chooser, and the ACTION_SEND intent is carried in its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(topic).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("捡到一串钥匙，挂着蓝色小熊挂件，失主请到3号楼门卫领取。", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * J22: the mine tab's "my space" lists only the user's own topics; the one with a comment is
     * deleted, and its row, reused for another topic, shows no comments.
     */
    @Test
    public void myTopicsListsOwnAndDeletes() throws Exception {
        login("1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rbMineMain)).performClick();
        settle(300);
        main.findViewById(R.id.rl_mine_space).performClick();
        MyTopicActivity mine = next(main, MyTopicActivity.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.mytopic_listview);
        waitFor("my topics", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("[捡到一串钥匙，挂着蓝色小熊挂件，失主请到3号楼门卫领取。, 周日早上在中心广场交换闲置物品，欢迎邻居们来逛逛。, "
                + "地下车库B区的照明灯坏了好几盏，晚上很暗，希望物业尽快维修。, 小区花园的月季开了，拍了几张照片分享给大家。]",
                rows(list, R.id.tv_item_mytopic_content).toString());

        list.scrollToPosition(3);
        waitFor("the last", () -> list.findViewHolderForAdapterPosition(3) != null);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_item_mytopic_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定删除此条消息？"));
        confirm.findViewById(R.id.quit_confirm).performClick();
        waitFor("the deletion", () -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getItemCount());
        // The backend lookup by mId gives null, so the deleted last row was topic 1.
        assertEquals(null, stored(1));
        ListView comments = (ListView) shown(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lv_item_mytopic_commentslist);
        // The first row still shows the same topic after the last one is deleted.
        assertEquals("捡到一串钥匙，挂着蓝色小熊挂件，失主请到3号楼门卫领取。", first(list, R.id.tv_item_mytopic_content));
        assertEquals(null, comments.getAdapter());
    }

    /** J23: the board's "发布" opens the form; the posted topic heads the board and my topics. */
    @Test
    public void postFromBoardShowsInLists() throws Exception {
        RecyclerView list = board();
        rightButton(main.findViewById(R.id.neighbor_topbar));
        PostedActivity post = next(main, PostedActivity.class);
        ((Spinner) post.findViewById(R.id.sp_posted_kind)).setSelection(1);
        ((EditText) post.findViewById(R.id.et_posted_content)).setText("楼道里堆放杂物，存在消防隐患");
        rightButton(post.findViewById(R.id.posted_topbar));
        waitFor("the post", post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Spinner position 1 is posted as kind "2", and the backend stored the new topic under mId
        // 9.
        assertEquals("2", stored(9).getString("kind"));

        ((PtrFrameLayout) main.findViewById(R.id.neighbor_ptr_frame)).autoRefresh();
        waitFor("the new topic", () -> "楼道里堆放杂物，存在消防隐患".equals(first(list, R.id.tv_stagger_content)));
        // A fresh MyTopicActivity loads the list anew, so it must count five topics with the new
        // one first.
        MyTopicActivity mine = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
        RecyclerView own = (RecyclerView) mine.findViewById(R.id.mytopic_listview);
        waitFor("it in my topics", () -> own.getAdapter().getItemCount() == 5
                && "楼道里堆放杂物，存在消防隐患".equals(first(own, R.id.tv_item_mytopic_content)));
    }
}
