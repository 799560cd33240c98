/* Stand-in for the ninepatch library's NinePatchChunk: builds a NinePatchDrawable from a bitmap in
 * the raw .9.png form (its 1-px black border marks the stretch and padding areas), on the
 * platform's NinePatch chunk format. */
package ua.anatolii.graphics.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class NinePatchChunk {
    private static final int NO_COLOR = 0x00000001;

    /**
     * A bitmap that already carries a chunk is used as it is; a raw one loses its border. Returns
     * null when the bitmap is null or its border marks no stretch area.
     */
    public static NinePatchDrawable create9PatchDrawable(Resources resources, Bitmap bitmap, String srcName) {
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(resources, bitmap, chunk, new Rect(), srcName);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width < 3 || height < 3) {
            return null;
        }
        List<Integer> xDivs = marks(bitmap, true, 0);
        List<Integer> yDivs = marks(bitmap, false, 0);
        if (xDivs.isEmpty() && yDivs.isEmpty()) {
            return null;
        }
        Rect padding = new Rect();
        List<Integer> xPadding = marks(bitmap, true, height - 1);
        List<Integer> yPadding = marks(bitmap, false, width - 1);
        if (xPadding.size() >= 2) {
            padding.left = xPadding.get(0);
            padding.right = width - 2 - xPadding.get(xPadding.size() - 1);
        }
        if (yPadding.size() >= 2) {
            padding.top = yPadding.get(0);
            padding.bottom = height - 2 - yPadding.get(yPadding.size() - 1);
        }
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width - 2, height - 2);
        return new NinePatchDrawable(resources, content, chunk(xDivs, yDivs, padding), padding, srcName);
    }

    /** Start and end (exclusive) of each black run along the border row or column, in content units. */
    private static List<Integer> marks(Bitmap bitmap, boolean horizontal, int line) {
        List<Integer> divs = new ArrayList<Integer>();
        int length = horizontal ? bitmap.getWidth() : bitmap.getHeight();
        boolean inside = false;
        for (int i = 1; i < length - 1; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
            boolean black = Color.alpha(pixel) == 255 && (pixel & 0xFFFFFF) == 0;
            if (black != inside) {
                divs.add(i - 1);
                inside = black;
            }
        }
        if (inside) {
            divs.add(length - 2);
        }
        return divs;
    }

    private static byte[] chunk(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
        buffer.putInt(0).putInt(0);
        buffer.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        buffer.putInt(0);
        for (int div : xDivs) {
            buffer.putInt(div);
        }
        for (int div : yDivs) {
            buffer.putInt(div);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
