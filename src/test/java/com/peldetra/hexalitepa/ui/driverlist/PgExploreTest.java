package com.peldetra.hexalitepa.ui.driverlist;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.driverlist.presenter.DriverMapFragment;

import org.junit.Test;

public class PgExploreTest extends DispatcherTestBase {
    @Test
    public void mapPageMadeAfterDriversLoaded() throws Exception {
        DriverListActivity activity = openDriverList("dispatcher1", 2004);
        java.lang.reflect.Field f = DriverListActivity.class.getDeclaredField("mSectionsPagerAdapter");
        f.setAccessible(true);
        DriverListActivity.SectionsPagerAdapter adapter = (DriverListActivity.SectionsPagerAdapter) f.get(activity);
        DriverMapFragment page = (DriverMapFragment) adapter.getItem(1);
        System.out.println("ARGS " + page.getArguments());
        activity.getSupportFragmentManager().beginTransaction().add(R.id.buttonsLayout, page, "x").commitNow();
        waitFor(() -> true);
        MapView map = page.getView().findViewById(R.id.case_detail_map);
        for (Marker m : map.getMap().getMapScreenMarkers()) System.out.println("M " + m.getTitle());
        System.out.println("REQ " + server.received().stream().map(r -> r.path).collect(java.util.stream.Collectors.toList()));
    }
}
