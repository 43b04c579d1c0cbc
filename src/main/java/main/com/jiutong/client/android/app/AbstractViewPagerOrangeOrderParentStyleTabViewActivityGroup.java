package main.com.jiutong.client.android.app;

/** The order tab group ({@link AbstractViewPagerOrangeOrderStyleTabViewActivityGroup}) hosting the buyer and seller groups. */
public abstract class AbstractViewPagerOrangeOrderParentStyleTabViewActivityGroup extends
        AbstractViewPagerOrangeOrderStyleTabViewActivityGroup {
}
