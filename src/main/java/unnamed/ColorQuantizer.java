package unnamed;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Reduces a picture to a palette of its own colours by median cut. Fully transparent pixels do not
 * take part in the choice, since the GIF writer gives them a palette slot of their own.
 */
public class ColorQuantizer {

    /**
     * Returns the picture as an 8-bit indexed image with at most maxColors palette entries, each
     * pixel on its nearest entry.
     */
    public static BufferedImage quantize(BufferedImage image, int maxColors) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = image.getRGB(0, 0, width, height, null, 0, width);

        // distinct opaque colours and how often each occurs
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int p : argb) {
            if ((p >>> 24) != 0) {
                counts.merge(p & 0xffffff, 1, Integer::sum);
            }
        }
        ArrayList<int[]> boxes = new ArrayList<int[]>();
        int[] colors = new int[counts.size()];
        int n = 0;
        for (int c : counts.keySet()) {
            colors[n++] = c;
        }
        if (n > 0) {
            boxes.add(colors);
        }
        // split the box with the widest channel range at its weighted median until there are
        // enough boxes or none can be split
        while (boxes.size() < maxColors) {
            int widest = -1, widestRange = 0, widestChannel = 0;
            for (int i = 0; i < boxes.size(); i++) {
                for (int shift = 0; shift <= 16; shift += 8) {
                    int range = range(boxes.get(i), shift);
                    if (range > widestRange) {
                        widest = i;
                        widestRange = range;
                        widestChannel = shift;
                    }
                }
            }
            if (widest < 0) {
                break;
            }
            final int shift = widestChannel;
            Integer[] box = Arrays.stream(boxes.get(widest)).boxed().toArray(Integer[]::new);
            Arrays.sort(box, Comparator.comparingInt(c -> (c >> shift) & 0xff));
            long total = 0;
            for (int c : box) {
                total += counts.get(c);
            }
            // the first part takes colours until it holds half the pixels, leaving one at least
            long seen = counts.get(box[0]);
            int cut = 1;
            while (cut < box.length - 1 && seen * 2 < total) {
                seen += counts.get(box[cut]);
                cut++;
            }
            boxes.set(widest, Arrays.stream(box, 0, cut).mapToInt(Integer::intValue).toArray());
            boxes.add(Arrays.stream(box, cut, box.length).mapToInt(Integer::intValue).toArray());
        }

        // each entry is the weighted average of its box
        int size = Math.max(1, boxes.size());
        byte[] r = new byte[size];
        byte[] g = new byte[size];
        byte[] b = new byte[size];
        for (int i = 0; i < boxes.size(); i++) {
            long sr = 0, sg = 0, sb = 0, total = 0;
            for (int c : boxes.get(i)) {
                int count = counts.get(c);
                sr += ((c >> 16) & 0xff) * (long) count;
                sg += ((c >> 8) & 0xff) * (long) count;
                sb += (c & 0xff) * (long) count;
                total += count;
            }
            r[i] = (byte) (sr / total);
            g[i] = (byte) (sg / total);
            b[i] = (byte) (sb / total);
        }
        IndexColorModel model = new IndexColorModel(8, size, r, g, b);
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, model);
        WritableRaster raster = result.getRaster();
        Map<Integer, Integer> nearest = new HashMap<Integer, Integer>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x] & 0xffffff;
                Integer index = nearest.get(c);
                if (index == null) {
                    index = nearestEntry(c, r, g, b);
                    nearest.put(c, index);
                }
                raster.setSample(x, y, 0, index);
            }
        }
        return result;
    }

    private static int range(int[] box, int shift) {
        int min = 255, max = 0;
        for (int c : box) {
            int v = (c >> shift) & 0xff;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return max - min;
    }

    private static int nearestEntry(int c, byte[] r, byte[] g, byte[] b) {
        int best = 0, bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < r.length; i++) {
            int dr = ((c >> 16) & 0xff) - (r[i] & 0xff);
            int dg = ((c >> 8) & 0xff) - (g[i] & 0xff);
            int db = (c & 0xff) - (b[i] & 0xff);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }
}
