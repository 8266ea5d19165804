/*
 * Checks the products screen. A banner header and two block rows load from the server, and the
 * banner opens its link through an ACTION_VIEW intent. Each block's "更多" starts an icon list,
 * which more builds from the started intent so its contents can be read; in the enterprises block,
 * a row opens that enterprise's home page.
 */
package com.nornezo.quyue.mine;

import static com.nornezo.quyue.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.ui.activity.CorpIdActivity;
import com.nornezo.quyue.ui.activity.MineIconActivity;
import com.nornezo.quyue.ui.activity.ProductAppActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProductsTest extends ServerTestBase {
    /**
     * The screen under test; more reads the intents it started, so it must be set before more is
     * called.
     */
    private ProductAppActivity products;

    /** Taps "更多" on the block row at this list position and opens the icon list it starts. */
    private MineIconActivity more(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.tvMore).performClick();
        Intent next = Screens.started(products, MineIconActivity.class);
        // Robolectric only records the start, so the icon list is built here from the recorded
        // intent.
        MineIconActivity icons = Robolectric.buildActivity(MineIconActivity.class, next).setup().get();
        Screens.layout(icons);
        return icons;
    }

    @Test
    public void theBannerOpensItsLinkAndMoreListsTheBlocksIcons() {
        products = Robolectric.buildActivity(ProductAppActivity.class).setup().get();
        RecyclerView list = products.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter().getItemCount() == 3); // the banner header and two blocks
        Screens.layout(products);
        assertTrue(Screens.texts(list).containsAll(List.of("常用应用", "入驻企业")));

        // The banner's link leaves the app, so the intent is read from the application's shadow
        // rather than from the activity's.
        products.findViewById(R.id.ivHeader).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.api.example/files/promo.html", link.getDataString());

        // Position 1 is the first block after the header; its icon list is titled with the block's
        // name and holds nine icons.
        MineIconActivity apps = more(list, 1);
        assertEquals("常用应用", ((TextView) apps.findViewById(R.id.tvLeft)).getText().toString());
        assertEquals(9, ((RecyclerView) apps.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertTrue(Screens.texts(apps.findViewById(R.id.rv)).contains("茶友圈"));

        MineIconActivity enterprises = more(list, 2);
        // Row 1 of the enterprises list opens enterprise 12's page.
        row(enterprises.findViewById(R.id.rv), 1).performClick();
        Intent home = Screens.started(enterprises, CorpIdActivity.class);
        assertEquals(12, home.getIntExtra("focusUserId", 0));
    }
}
