package com.alsadex.modules.lns.list;

import org.robolectric.annotation.Config;

/** LnsListTest's jobs as a tablet: sort and filters from the top bar, search in its field. */
@Config(qualifiers = "sw600dp-w600dp-h1000dp")
public class LnsListTabletTest extends LnsListTest {
}
