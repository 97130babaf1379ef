/*
 * Checks ShowWebImageActivity, which loads the URL from the "image" extra into a
 * ZoomableImageView. One test waits for the downloaded picture, then feeds a two-finger pinch
 * built by twoFingers and reads the view's image matrix to see it scaled up. The other passes an
 * address that serves no image and expects the view to stay empty.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melletec.newfirstreader.custom.ZoomableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ShowWebImageActivityTest {

    @Test
    public void downloadsTheImageAndZoomsWithTwoFingers() {
        Intent intent = new Intent().putExtra("image", "http://app.reader.example/ReaderService/img/news101.png");
        ShowWebImageActivity activity = Robolectric.buildActivity(ShowWebImageActivity.class, intent).setup().get();
        final ZoomableImageView image = activity.findViewById(R.id.show_webimage_imageview);
        // The download finishes off the main thread, so the drawable is awaited rather than
        // checked at once.
        waitUntil(() -> image.getDrawable() != null);

        // The second pointer going down, its index 1 shifted into the action by
        // ACTION_POINTER_INDEX_SHIFT, starts the pinch with the fingers 100 px apart; the move
        // widens that to 200 px, and the check only asks for an x scale above 1.5.
        image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 1.5f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLinkThatIsNoImageLeavesTheViewEmpty() throws Exception {
        Intent intent = new Intent().putExtra("image", "http://app.melletec.cn/DZBService/content/queryInfoContent.action?contId=101&userId=-1");
        ShowWebImageActivity activity = Robolectric.buildActivity(ShowWebImageActivity.class, intent).setup().get();
        // A failed load leaves nothing to wait on, so the test sleeps a fixed second and then
        // idles the Looper to run any result that was posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ZoomableImageView) activity.findViewById(R.id.show_webimage_imageview)).getDrawable());
    }

    /**
     * Builds one event with two pointers, ids 0 and 1, on the same horizontal line: the first at
     * (100, 100), the second apart px to the right, so apart 200 puts it at (300, 100). Pressure
     * and size are 1, with no meta state, and down time equals event time.
     */
    private static MotionEvent twoFingers(int action, float apart) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = 100;
        coords[1].x = 100 + apart;
        coords[1].y = 100;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
