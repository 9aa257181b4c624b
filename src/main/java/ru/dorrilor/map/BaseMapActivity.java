/*
 * Hosts a Google map inside an action-bar activity and keeps its state across sessions. When the
 * map fragment first yields a map, the saved map type, layers and camera are read from the
 * activity's private preferences and applied, and on pause the same values are written back.
 * Choosing MAP_TYPE_NONE shows a custom URL tile overlay in place of the built-in tiles, and
 * setMapType and clearMap keep that overlay in step with the type. A layers panel of three
 * checkboxes toggles the my-location, traffic and indoor layers, and Back closes that panel before
 * leaving. Subclasses supply their layout through setSpecialContentView and react to the ready map
 * in afterMapInitialazing.
 */
package ru.dorrilor.map;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import ru.dorrilor.armecolog.R;

public class BaseMapActivity extends SherlockFragmentActivity {

    /**
     * Stays null until the map fragment returns a map; the lifecycle and toggle handlers check for
     * null, but the menu, clearMap and setMapType assume it is set.
     */
    protected GoogleMap map;
    protected SharedPreferences preferences;

    /**
     * Keys in the activity's private preferences; map type and layers are written as int and
     * booleans, camera values as floats.
     */
    private static final String MAP_TYPE = "map_type";
    private static final String LAYER_MY_LOCATION = "layer_my_location";
    private static final String LAYER_TRAFFIC = "layer_traffic";
    private static final String LAYER_INDOOR = "layer_indoor";
    private static final String TARGET_LAT = "target_latitude";
    private static final String TARGET_LNG = "target_longitude";
    private static final String TARGET_TILT = "target_tilt";
    private static final String TARGET_ZOOM = "target_zoom";
    private static final String TARGET_BEARING = "target_bearing";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, which happens on the
		// next lines.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Set before the content view, whose map may be configured from them at once.
		preferences = getPreferences(MODE_PRIVATE);
		// Goes through the overridden setContentView, so the map is looked up and configured here,
		// before super.onCreate runs.
		setSpecialContentView();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
	}
    
    /**
     * Subclasses override this to use their own layout, which still needs the map fragment,
     * layers_panel and the three layer checkboxes.
     */
    protected void setSpecialContentView(){
    	setContentView(R.layout.base_map_activity);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setUpMapIfNeeded();
        layers_panel = findViewById(R.id.layers_panel);
        // Checkboxes are synced only after setUpMapIfNeeded has restored the saved layers, so they
        // show the recalled state.
        if(map != null){
        	((CheckBox)findViewById(R.id.my_location)).setChecked(map.isMyLocationEnabled());
            ((CheckBox)findViewById(R.id.traffic)).setChecked(map.isTrafficEnabled());
            ((CheckBox)findViewById(R.id.indoor)).setChecked(map.isIndoorEnabled());
        }
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Retries the lookup in case the map was unavailable when the content view was set.
        setUpMapIfNeeded();
    }

    @Override
    protected void onPause() {
    	// Without map services the map stays null and there is nothing to save.
    	if (map != null) {
    		saveMapType();
    		saveMapLayers();
    		saveMapTarget();
    	}
        super.onPause();
    }
    
    private void saveMapType(){
    	// commit writes synchronously; onPause saves type, layers and camera in three separate
    	// edits.
    	preferences.edit().putInt(MAP_TYPE, map.getMapType()).commit();
    }
    
    private void saveMapLayers(){
    	preferences.edit().putBoolean(LAYER_MY_LOCATION, map.isMyLocationEnabled())
    			.putBoolean(LAYER_TRAFFIC, map.isTrafficEnabled())
    			.putBoolean(LAYER_INDOOR, map.isIndoorEnabled()).commit();
    }
    
    private void saveMapTarget(){
    	// Doubles are narrowed to float because preferences store floats, so the restored target
    	// can differ slightly from the saved one.
    	preferences.edit().putFloat(TARGET_LAT, (float)map.getCameraPosition().target.latitude)
    				.putFloat(TARGET_LNG, (float)map.getCameraPosition().target.longitude)
    				.putFloat(TARGET_TILT, map.getCameraPosition().tilt)
    				.putFloat(TARGET_ZOOM, map.getCameraPosition().zoom)
    				.putFloat(TARGET_BEARING, map.getCameraPosition().bearing).commit();
    }
    
    private void setUpMapIfNeeded(){
        if (map == null){
            // Assumes the layout has a SupportMapFragment with id map; getMap may return null,
            // leaving map null for a later retry.
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.map)).getMap();
            if (map != null){
            	configureMap();
            	// Called only once per activity, right after the first successful lookup, because
            	// map is non-null afterwards.
            	afterMapInitialazing();
            }
        }
    }
    
    private void configureMap(){
    	recallMapType();
    	recallMapLayers();
    	recallMapTarget();
    }
    
    private void recallMapType(){
        // With nothing saved the type defaults to NONE, so a first launch shows the custom tile
        // overlay.
        setMapType(preferences.getInt(MAP_TYPE, GoogleMap.MAP_TYPE_NONE));
    }
    
    private void recallMapLayers(){
    	map.setMyLocationEnabled(preferences.getBoolean(LAYER_MY_LOCATION, true));
		map.setTrafficEnabled(preferences.getBoolean(LAYER_TRAFFIC, false));
		map.setIndoorEnabled(preferences.getBoolean(LAYER_INDOOR, true));
    }
    
    private void recallMapTarget(){
    	// Defaults when nothing is saved: target 57, 52, with zoom, tilt and bearing all 0.
    	LatLng latlng = new LatLng(preferences.getFloat(TARGET_LAT, 57f), 
    				preferences.getFloat(TARGET_LNG, 52f));
    	float zoom = preferences.getFloat(TARGET_ZOOM, 0f);
    	float tilt = preferences.getFloat(TARGET_TILT, 0f);
		float bearing = preferences.getFloat(TARGET_BEARING, 0f);
		CameraPosition cam = new CameraPosition(latlng, zoom, tilt, bearing);
    	map.moveCamera(CameraUpdateFactory.newCameraPosition(cam));
    }
    
    /**
     * Empty hook; runs after the saved type, layers and camera have been applied.
     */
    protected void afterMapInitialazing(){
    }

    @Override
	public void onBackPressed() {
    	if(!tryLayersPanelHide())
    		super.onBackPressed();
	}
    
    private boolean tryLayersPanelHide(){
		// layers_panel is assigned in setContentView, so this needs a content view to have been
		// set.
		if(layers_panel.getVisibility() == View.VISIBLE){
			layers_panel.setVisibility(View.GONE);
			return true;
		}
		return false;
    }
    // *****************************  Menu ********************************
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.base_map_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.dorrilor_map:
        	// NONE is the type under which the custom tile overlay is shown.
        	setMapType(GoogleMap.MAP_TYPE_NONE);
            break;
        case R.id.map_normal:
        	setMapType(GoogleMap.MAP_TYPE_NORMAL);
            break;
        case R.id.map_hybrid:
        	setMapType(GoogleMap.MAP_TYPE_HYBRID);
            break;
        case R.id.map_satellite:
        	setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            break;
        case R.id.map_terrain:
        	setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            break;
		case R.id.layers:
			// Toggles the panel: hides it if visible, otherwise shows it.
			if(!tryLayersPanelHide())
				layers_panel.setVisibility(View.VISIBLE);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
    
    private static final String DORRILOR_MAP_URL_FORMAT =
    		"http://basemap.example/worldmap/%d/%d/%d.png";
    TileOverlay dorrilorTileOverlay;
    private void addDorrilorMapTileOverlay(){
    	// Tiles are 256 by 256 pixels; the provider only builds URLs and the map fetches them.
    	TileProvider tileProvider = new UrlTileProvider(256, 256) {
    		@Override
    	    public synchronized URL getTileUrl(int x, int y, int zoom) {
    	    	// Path order is zoom, x, y; for x=3, y=5, zoom=4 the path ends in 4/3/5.png. The
    	    	// fixed locale keeps the digits the same on any device.
    	    	String tileUrl = String.format(new Locale("ru"), DORRILOR_MAP_URL_FORMAT, 
    	    								zoom, x, y);
                try {
					URL url = new URL(tileUrl);
					return url;
				} catch (MalformedURLException e) {
					// A MalformedURLException is rethrown as an AssertionError instead of being
					// returned.
					throw new AssertionError(e);
				}
    	    }
    	};
    	dorrilorTileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
    }
    
    private void setMapType(int map_type){
    	// The overlay is added only when switching from another type, so choosing NONE twice does
    	// not stack a second overlay; any other type removes it.
    	if(map_type == GoogleMap.MAP_TYPE_NONE){
        	if(map.getMapType() != GoogleMap.MAP_TYPE_NONE)
            	addDorrilorMapTileOverlay();
        } else if (dorrilorTileOverlay != null)
        	dorrilorTileOverlay.remove();
        map.setMapType(map_type);
    }
    
    public void clearMap(){
    	// map.clear removes tile overlays too, so under NONE the custom overlay is added again
    	// right after.
    	if(map.getMapType() == GoogleMap.MAP_TYPE_NONE) {
    		map.clear();
    		addDorrilorMapTileOverlay();
    	} else
    		map.clear();
    }
    
    // ***********************Layers*********************
	private View layers_panel;
	
    /**
     * Each handler casts its view to CheckBox and does nothing while the map is null.
     */
    public void onTrafficToggled(View view) {
	    if (map != null)
	        map.setTrafficEnabled(((CheckBox) view).isChecked());
	}

	public void onMyLocationToggled(View view) {
	    if (map != null)
	        map.setMyLocationEnabled(((CheckBox) view).isChecked());
	}
	
	public void onIndoorToggled(View view) {
	    if (map != null)
	        map.setIndoorEnabled(((CheckBox) view).isChecked());
	}
	
	public void onLayerPanelHide(View view){
		tryLayersPanelHide();
	}

}
