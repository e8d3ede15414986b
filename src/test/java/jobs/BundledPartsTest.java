/*
 * Checks three groups of bundled code under Robolectric. The Glide image-header helpers in
 * ImageHeaderLookup must read EXIF orientation and image type from streams and file descriptors.
 * The provider classes must return what their index selects, and ViewingConditions.DEFAULT must
 * match values recomputed here from the CAM16 formulas. The stream tests put a parser that
 * consumes bytes ahead of Glide's DefaultImageHeaderParser, so they pass only when the helper
 * rewinds between parsers. Images are encoded at run time from a blank bitmap, and the JPEG gets
 * an EXIF segment spliced in; the file tests write that JPEG to the cache folder and open it
 * read-only.
 */
package jobs;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import app.di.providers.ModuleBundle;
import app.di.providers.ProviderFactory;
import app.di.providers.SchedulerSourceProvider;
import app.di.providers.ServiceFactory;
import app.tasks.ViewingConditions;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.FileDescriptorTypeReader;
import com.bumptech.glide.load.FileDescriptorOrientationReader;
import com.bumptech.glide.load.ImageHeaderLookup;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: the bundled Glide header helpers, the di providers' index dispatch, ViewingConditions.DEFAULT. */
@RunWith(RobolectricTestRunner.class)
public class BundledPartsTest {
    /**
     * Lends temporary byte arrays to every helper call; each test gets its own pool, since JUnit
     * builds a new instance of the class per test method.
     */
    private final ArrayPool pool = new LruArrayPool();

    /** Reads some bytes and knows nothing, so the next parser works only if the stream was reset. */
    private final ImageHeaderParser skimmer = new ImageHeaderParser() {
        // Consumes up to 16 bytes and leaves the stream past its start, so whichever parser comes
        // next reads the wrong bytes unless the helper resets the stream first.
        public ImageType getType(InputStream is) throws IOException {
            is.read(new byte[16]);
            return ImageType.UNKNOWN;
        }

        // The buffer forms leave the buffer untouched and only report unknown.
        public ImageType getType(ByteBuffer buffer) {
            return ImageType.UNKNOWN;
        }

        // Same as the type form: it moves the stream on and gives no answer, only
        // UNKNOWN_ORIENTATION.
        public int getOrientation(InputStream is, ArrayPool arrayPool) throws IOException {
            is.read(new byte[16]);
            return UNKNOWN_ORIENTATION;
        }

        public int getOrientation(ByteBuffer buffer, ArrayPool arrayPool) {
            return UNKNOWN_ORIENTATION;
        }
    };
    /**
     * The skimmer goes first, so Glide's parser, second in the list, sees the header only after
     * the helper has reset the stream; a helper that does not reset ends with UNKNOWN or -1.
     */
    private final List<ImageHeaderParser> parsers = Arrays.asList(skimmer, new DefaultImageHeaderParser());

    /**
     * Compresses a blank 8 by 8 ARGB bitmap at quality 90 and returns the encoded bytes, so each
     * format's header is real without a stored image file.
     */
    private static byte[] encode(Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    /** A real JPEG with an EXIF APP1 segment (orientation 6, "rotate 90") after its SOI marker. */
    private static byte[] rotatedJpeg() {
        byte[] jpeg = encode(Bitmap.CompressFormat.JPEG);
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the two-byte start marker, then the EXIF segment, then the rest of the encoding
        // from offset 2, so the EXIF data is the first segment a header parser meets.
        out.write(jpeg, 0, 2);
        out.write(app1, 0, app1.length);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    /** A stream without mark/reset, which the helpers must wrap. */
    private static InputStream unmarkable(byte[] bytes) {
        // Only mark support is denied; reads still pass through to the byte array.
        return new FilterInputStream(new ByteArrayInputStream(bytes)) {
            public boolean markSupported() {
                return false;
            }
        };
    }

    @Test
    public void glideHelpersReadOrientationAndTypeFromStreams() throws Exception {
        byte[] jpeg = rotatedJpeg();
        byte[] png = encode(Bitmap.CompressFormat.PNG);
        // Orientation 6 comes from the spliced segment and is read by the second parser after the
        // helper has rewound past the skimmer's 16 bytes.
        assertEquals(6, ImageHeaderLookup.getOrientation(parsers, unmarkable(jpeg), pool));
        assertEquals(ImageType.JPEG, ImageHeaderLookup.getType(parsers, unmarkable(jpeg), pool));
        // A stream that supports marking needs no wrapper; the PNG from the ARGB bitmap is
        // expected as PNG_A.
        assertEquals(ImageType.PNG_A, ImageHeaderLookup.getType(parsers, new ByteArrayInputStream(png), pool));
        // The PNG has no EXIF orientation, so no parser knows one and the helper gives -1.
        assertEquals(-1, ImageHeaderLookup.getOrientation(parsers, new ByteArrayInputStream(png), pool));
        // A null stream also yields -1.
        assertEquals(-1, ImageHeaderLookup.getOrientation(parsers, null, pool));
        // With only the skimmer no parser knows the type, so the helper falls back to UNKNOWN.
        assertEquals(ImageType.UNKNOWN, ImageHeaderLookup.getType(Collections.singletonList(skimmer), unmarkable(jpeg), pool));
    }

    /** One parser per file: on the JVM, closing a FileInputStream closes the descriptor it was given
     * (Android's does not), and Robolectric's Os.lseek does not move it, so rewinds are not seen here. */
    private ParcelFileDescriptorRewinder jpegFile() throws Exception {
        // Rewriting the same file on each call gives every reader its own freshly opened
        // descriptor at offset 0.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rotated.jpg");
        Files.write(file.toPath(), rotatedJpeg());
        return new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Test
    public void glideHelpersReadFileDescriptors() throws Exception {
        // Only Glide's parser is listed, and each reader gets a new file, as the comment on
        // jpegFile requires.
        List<ImageHeaderParser> glide = Collections.singletonList(new DefaultImageHeaderParser());
        assertEquals(6, ImageHeaderLookup.getOrientation(glide, new FileDescriptorOrientationReader(jpegFile(), pool)));
        assertEquals(ImageType.JPEG, ImageHeaderLookup.getType(glide, new FileDescriptorTypeReader(jpegFile(), pool)));
    }

    @Test
    public void providersHandOutWhatTheirIndexSays() {
        // Index 0: the assertion expects the factory to hand out field b of the object its
        // supplier yields.
        p7.b_2 store = new p7.b_2(new d6.a_2());
        assertSame(store.b, new ProviderFactory(new z5.a_2(), () -> store, 0).get());
        d6.a_2 cache = new d6.a_2();
        // Index 1: each get builds a new object around the supplied value, so two calls give
        // different objects that hold the same value in field a.
        ProviderFactory stores = new ProviderFactory(new z5.a_2(), () -> cache, 1);
        Object first = stores.get();
        assertSame(cache, ((p7.b_2) first).a);
        assertNotSame(first, stores.get());

        // Indexes 0, 1 and 2 select the io, computation and main-thread schedulers; assertSame
        // relies on each of these being a shared instance.
        assertSame(Schedulers.io(), new SchedulerSourceProvider(new bb.p_2(), 0).get());
        assertSame(Schedulers.computation(), new SchedulerSourceProvider(new bb.p_2(), 1).get());
        assertSame(AndroidSchedulers.mainThread(), new SchedulerSourceProvider(new bb.p_2(), 2).get());

        // The built object must keep the bundle's parts and the supplied application and
        // experiment by identity.
        ModuleBundle modules = new ModuleBundle(new z5.d_2(), new v7.d_2(), new s7.a_2());
        p7.k0_2 experiment = new p7.k0_2();
        p7.c_2 service = (p7.c_2) new ServiceFactory(modules, p7.r_2::new, RuntimeEnvironment::getApplication, () -> experiment).get();
        assertSame(modules.contextModule, service.contextModule);
        assertSame(RuntimeEnvironment.getApplication(), service.application);
        assertSame(modules.logger, service.logger);
        assertSame(experiment, service.experiment);
    }

    /** The CAM16 default (D65, L_A = 200/pi * Y(L* 50) / 100, background L* 50, average surround). */
    @Test
    public void defaultViewingConditionsAreCam16Defaults() {
        // D65 white point, then the CAM16 matrix from XYZ to cone responses.
        double[] white = {95.047, 100.0, 108.883};
        double[][] m16 = {{0.401288, 0.650173, -0.051461}, {-0.250268, 1.204414, 0.045854}, {-0.002079, 0.048952, 0.953127}};
        // Y of a background at L* 50: ((50 + 16) / 116)^3 * 100, about 18.42.
        double yb = 100 * Math.pow(66.0 / 116.0, 3);
        // Adapting luminance L_A, about 11.73 for that Y.
        double la = 200 / Math.PI * yb / 100;
        // Degree of adaptation D with surround factor F = 1 for an average surround, about 0.845
        // here.
        double d = 1 - Math.exp((-la - 42) / 92) / 3.6;
        double k4 = Math.pow(1 / (5 * la + 1), 4);
        // Luminance-level adaptation F_L, with k = 1 / (5 L_A + 1) raised to the fourth power in
        // k4.
        double fl = 0.2 * k4 * 5 * la + 0.1 * (1 - k4) * (1 - k4) * Math.cbrt(5 * la);
        // n is background over white luminance, about 0.184, and N_bb = 0.725 n^-0.2.
        double n = yb / white[1];
        double nbb = 0.725 * Math.pow(n, -0.2);
        // Starts at the -0.305 offset of the achromatic sum; the loop adds 2 R + G + 0.05 B of the
        // adapted white responses.
        double aw = -0.305;
        double[] weight = {2, 1, 0.05};
        ViewingConditions vc = ViewingConditions.DEFAULT;
        for (int i = 0; i < 3; i++) {
            // Cone response of the white point for channel i.
            double rgb = m16[i][0] * white[0] + m16[i][1] * white[1] + m16[i][2] * white[2];
            // Discount factor D * Y_w / RGB_w + 1 - D, compared channel by channel.
            double di = d * white[1] / rgb + 1 - d;
            assertEquals(di, vc.discountFactors[i], 1e-4);
            // Post-adaptation compression 400 x / (x + 27.13) + 0.1, with x = (F_L D RGB /
            // 100)^0.42.
            double x = Math.pow(fl * di * rgb / 100, 0.42);
            aw += weight[i] * (400 * x / (x + 27.13) + 0.1);
        }
        // A_w = (2 R_a + G_a + 0.05 B_a - 0.305) N_bb; its tolerance is looser because it sums
        // three compressed terms.
        assertEquals(aw * nbb, vc.achromaticResponse, 1e-3);
        // The field adaptingLuminance is expected to hold n, and nonlinearity holds z = 1.48 +
        // sqrt(n), about 1.909.
        assertEquals(n, vc.adaptingLuminance, 1e-5);
        assertEquals(nbb, vc.baseInduction, 1e-5);
        assertEquals(fl, vc.luminanceFactor, 1e-5);
        assertEquals(Math.pow(fl, 0.25), vc.fourthRootLuminance, 1e-5);
        assertEquals(1.48 + Math.sqrt(n), vc.nonlinearity, 1e-5);
    }
}
