/*
 * Checks SpectrumView's measured size and the path it builds from a spectrum; native graphics mode
 * gives Path real geometry, so computeBounds returns the actual extent.
 */
package sytador.app.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpectrumViewTest {

    @Test
    public void measuresAtSevenToOneAndPlotsTheGivenSpectrum() {
        SpectrumView view = new SpectrumView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(700, view.getMeasuredWidth());
        // The exact width of 700 gives a height of 700 / 7 = 100, which fits under the 200 cap.
        assertEquals(100, view.getMeasuredHeight());

        // layout resets the peak to 1000, so the ceiling is 1102 and the baseline at 75
        view.layout(0, 0, 700, 100);
        view.setSpectrum(new double[]{300, 551, 1102}, 0);
        Path plotted = view.spectrumPath;
        RectF bounds = new RectF();
        plotted.computeBounds(bounds, true);
        // The plot spans x from 10 to 690, with 10 px kept at each side; 1102 reaches the top at
        // 0, and the bottom edge is the baseline at 75.
        assertEquals(new RectF(10, 0, 690, 75), bounds);

        view.setSpectrum(null, 0);
        view.setSpectrum(new double[0], 0);
        // Neither a null nor an empty spectrum replaces the path object; only its identity is
        // checked here.
        assertSame(plotted, view.spectrumPath);
    }
}
