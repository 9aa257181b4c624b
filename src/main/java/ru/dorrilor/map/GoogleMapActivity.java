/*
 * Shows GeoJSON geometry from the launching intent on a Google map, lets the user record a GPS
 * track, and returns the geometry to the caller when Back is pressed. onCreate parses the
 * "GeoJSONObject" extra into geoJSONObject and passes it to drawObjects, which clears the map and
 * hands each feature to drawFeature. With no geometry, the camera goes to the last known fix or to
 * the first fresh fix. The Record and Stop listeners share the gpsTracker array and the
 * application-wide isTracking flag. Stopping passes geoJSONObject to the tracker's stopAll, keeps
 * what it returns and redraws it, and Back is refused while isTracking is set.
 */
package ru.dorrilor.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.GPSTracker;
import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.mymodels.geo.Feature;
import ru.dorrilor.mymodels.geo.GeoJSONObject;
import ru.dorrilor.mymodels.geo.GeoJSONParser;
import ru.dorrilor.mymodels.geo.GeoJSONType;
import ru.dorrilor.mymodels.geo.MapGeometriesObject;
import ru.dorrilor.mymodels.geo.MyPoint;
import ru.dorrilor.mymodels.geo.MyPolygon;
import ru.dorrilor.mymodels.geo.MyPolyline;

public class GoogleMapActivity extends FragmentActivity {

	/**
	 * Stays null when Play services are unavailable; drawObjects checks for that, but drawLine and
	 * drawFeature use it directly.
	 */
	public GoogleMap mMap = null;
		
	// Для отрисовки геометрии на карте необходим объект посредник. 
	private MapGeometriesObject mapGeometriesObject = new MapGeometriesObject();
	
	// Объект геометрии
	private GeoJSONObject geoJSONObject = null;			 

	// The tracker sits in a one-element array so both click listeners can share it and replace
	// it. It is handed to the next instance when the activity is recreated while recording.
	private GPSTracker[] gpsTracker = new GPSTracker[]{null};

	// Waits for a first fix when there is neither geometry nor a last known location.
	private LocationListener firstFixListener;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// On any result other than SUCCESS only the error dialog is shown: no layout is set, mMap
		// stays null and none of the buttons get listeners.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			
		    Dialog d =
		            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
		d.show();
		} else {
			
			setContentView(R.layout.map_view);
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.support_map);

			
			// The single map instance that every drawing method in this class writes to.
			mMap = mapFragment.getMap();

			
			mMap.setMyLocationEnabled(true);
			
 	            // Получаем данные для карты
		        String s = null;
		        GeoJSONObject obj = null;
			
				 Intent intent = getIntent();
				 				 
					 // Without this extra obj stays null, nothing is drawn, and the camera is
					 // placed from the device location instead.
					 s = intent.getStringExtra("GeoJSONObject");
					 if(s != null){
					 
						 try {
		 					
		 					// The string goes through GeoJSONParser.parseObject and its result
		 					// through parseObject again to yield a GeoJSONObject; any exception
		 					// leaves both obj and geoJSONObject null and shows the exception text
		 					// in a toast.
		 					obj = GeoJSONParser.parseObject(GeoJSONParser.parseObject(s));
		 					geoJSONObject = obj;
		 				} catch (Exception e) {
		 					Toast.makeText(getApplicationContext(), "Произошла ошибка при чтении данных\n"+e, Toast.LENGTH_SHORT).show();
		 				}
					 }
				 
			// A null obj is ignored by drawObjects, so this call is a no-op when the extra was
			// missing or unreadable.
			drawObjects(obj);
			 
			 if(obj==null){
				 
					// Held in a one-element array because the anonymous listener below must
					// capture a final variable yet clears this reference after its first fix.
					final LocationManager[] locationManager = new LocationManager[]{(LocationManager) getSystemService(Context.LOCATION_SERVICE)};
					Criteria c = new Criteria();
					// Empty Criteria with enabledOnly true gives any enabled provider, or null
					// when every location source is off.
					String best = locationManager[0].getBestProvider(c, true);
					// With every source off there is no provider to ask.
					Location myLocation = best == null ? null : locationManager[0].getLastKnownLocation(best);
					// A listener is registered only when a provider exists but has no cached fix;
					// minTime 0 and minDistance 0 request every update, and the listener is kept
					// in firstFixListener so onDestroy can unregister it.
					if(myLocation == null && best != null){
						 
						locationManager[0].requestLocationUpdates(best, 0, 0, firstFixListener = new LocationListener() {
							
				            @Override
				            public void onStatusChanged(String provider, int status,Bundle extras) { }
				            
				            @Override
				            public void onProviderEnabled(String provider) { }
				            
				            @Override
				            public void onProviderDisabled(String provider) { }
				            
				            @Override
				            public void onLocationChanged(Location location) {
				               
				            	// The first non-null fix centres the camera at zoom 9 and
				            	// unregisters the listener, so it acts once.
				            	if(location != null){
					               
						                // Move the camera instantly to location with a zoom of 9.
						               mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						                        location.getLatitude(), location.getLongitude()), 9));
						               // Remove location listener
						               locationManager[0].removeUpdates(this);
						               locationManager[0] = null;
				            	}
				            }
				        } );
					}
					// Move the camera instantly to location with a zoom of 11.
					if(myLocation != null){

						// A cached fix is used at zoom 11; if there is neither a cached fix nor a
						// provider, the camera keeps its default position.
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
								myLocation.getLatitude(), myLocation.getLongitude()), 11));
					}
			 }	
			 
			final TextView indicator_view = (TextView)this.findViewById(R.id.indicator_view);
			 
			// isTracking lives on the application object, so it outlasts this activity and the
			// indicator shows a recording that a previous instance started.
			if(((MyApp) getApplication()).isTracking){
				 indicator_view.setVisibility(View.VISIBLE);
			}else{
				indicator_view.setVisibility(View.GONE);
			}
			 
			 final LinearLayout recordGPSButton = (LinearLayout) findViewById(R.id.recordGPSButton);
			 final LinearLayout stopRecordGPSButton = (LinearLayout) findViewById(R.id.stopRecordGPSButton);
			 // Reassigning the field before any click means both listeners, which read gpsTracker
			 // on each click, reach the tracker running before a configuration change.
			 if (getLastCustomNonConfigurationInstance() != null)
				 gpsTracker = (GPSTracker[]) getLastCustomNonConfigurationInstance();
			  
			 // Button states mirror isTracking: Record is enabled only when not tracking, and
			 // Stop, set further down, only when tracking.
			 recordGPSButton.setEnabled(!((MyApp) getApplication()).isTracking);
			 
			 recordGPSButton.setOnClickListener(new Button.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						recordGPSButton.setEnabled(false);
						stopRecordGPSButton.setEnabled(true);
						indicator_view.setVisibility(View.VISIBLE);
						
						
						((MyApp) getApplication()).isTracking = true;
						// Recording starts at once under the name "Not", before the user has typed
						// a route name, so the track begins even if the dialog is cancelled.
						gpsTracker[0] = new GPSTracker(GoogleMapActivity.this,"Not");
						gpsTracker[0].getLocation();		

						final AlertDialog.Builder builder = new AlertDialog.Builder(GoogleMapActivity.this);
						final EditText input = new EditText(GoogleMapActivity.this);
						builder.setView(input);
						builder.setMessage("Введите название маршрута")
						.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   
				        	   // A null, empty or whitespace-only name opens a warning dialog; the
				        	   // naming dialog still closes, as AlertDialog buttons do, and the
				        	   // tracker under "Not" keeps recording with isTracking still true.
				        	   if(input.getText() == null || input.getText().toString().trim().equals("")){
				        		   
				        		   AlertDialog.Builder builder = new AlertDialog.Builder(GoogleMapActivity.this);
		   						   builder.setMessage("Название не должно быть пустым!")
		   						   .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
		   				           public void onClick(DialogInterface dialog, int id) {
		   				        	   
		   				        	   dialog.dismiss();
		   						   	    }
		   						   });
		   							
		   						   builder.create().show();	
				        	   }else{
				        		   
				        		   // The untrimmed text is the route name, so " Route 1 " keeps
				        		   // its spaces, while the emptiness check above looked at the
				        		   // trimmed text.
				        		   String routName = input.getText().toString();
				        		   
						        	recordGPSButton.setEnabled(false);
									stopRecordGPSButton.setEnabled(true);
									indicator_view.setVisibility(View.VISIBLE);
									
									
									((MyApp) getApplication()).isTracking = true;
									// A confirmed name replaces the tracker started under "Not",
									// which stops, since only the tracker held in gpsTracker[0] is
									// stopped by the Stop button.
									gpsTracker[0].stopAll(null);
									gpsTracker[0] = new GPSTracker(GoogleMapActivity.this,routName);
									gpsTracker[0].getLocation();						
				        		    
									dialog.dismiss();
				        	   }
				        	   }
				       }).setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
				           // Cancelling only closes the dialog: the tracker started under "Not"
				           // stays in gpsTracker[0] and isTracking stays true until Stop is
				           // pressed.
				           public void onClick(DialogInterface dialog, int id) {
				               // User cancelled the dialog
				        	   dialog.dismiss();
				           }
				       });
						builder.create().show();
					}
				});	
			 
			 stopRecordGPSButton.setEnabled(((MyApp) getApplication()).isTracking);
				
			 stopRecordGPSButton.setOnClickListener(new Button.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						((MyApp) getApplication()).isTracking = false;
						
						// isTracking is cleared before anything else, so onKeyDown lets Back
						// finish the activity again.
						recordGPSButton.setEnabled(true);
						stopRecordGPSButton.setEnabled(false);
						indicator_view.setVisibility(View.GONE);
						
						final AlertDialog.Builder builder = new AlertDialog.Builder(GoogleMapActivity.this);
						builder.setMessage("Запись трека остановлена")
						.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   
				        	   dialog.dismiss();
				           }
				       });
					   
					   builder.create().show();	
					   
					   // gpsTracker[0] is null when no tracker was started by this instance or a
					   // retained one, for example when isTracking was left set by an earlier
					   // instance that was finished; then nothing is passed to stopAll or redrawn.
					   if(gpsTracker[0] != null){
					   
						   // stopAll receives the current geometry, possibly null, and its return
						   // value replaces it; drawObjects then clears the map and draws the
						   // result.
						   geoJSONObject = gpsTracker[0].stopAll(geoJSONObject);
						   drawObjects(geoJSONObject);
					   }
					}
				});	
			
		}
	}
		
	/**
	 * Нарисовать линию	
	 * 
	 * @param point1 - точка обобщета
	 * @param point2 - точка обобщета
	 */
	public synchronized void drawLine(LatLng point1, LatLng point2){
		
		// Draws a 2-pixel blue geodesic segment between the two points and recentres the camera on
		// point2 at the current zoom; a null point draws nothing.
		if(point1 != null && point2 != null){
			PolylineOptions lineOptions = new PolylineOptions()
								.width(2)
								.color(Color.BLUE)
								.geodesic(true);

			
				lineOptions.add(point1).add(point2);
				
				mMap.addPolyline(lineOptions);
	
			
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point2, mMap.getCameraPosition().zoom));
		}

	}		
	
	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
			
		// Only the Back key is handled here; every other key goes straight to the default handling
		// below.
		if(code == KeyEvent.KEYCODE_BACK){
		
			if(((MyApp) getApplication()).isTracking){
							
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("Идет запись трека!")
							.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   dialog.dismiss();
							    	
			           }
			       });
				   
				   builder.create().show();	
				   
				   // Returning before super.onKeyDown keeps the default Back handling from
				   // running, so the activity stays open while a track is being recorded.
				   return false;
			}
			
					Intent returnIntent = new Intent();
					
		 			// Serialisation failures are swallowed, so the result can come back with
		 			// RESULT_OK and no "GeoJSONObject" extra; the caller has to check for it.
		 			if(geoJSONObject!=null && !(((MyApp) getApplication()).isTracking)){
		 			
			 			try {
								
								returnIntent.putExtra("GeoJSONObject",geoJSONObject.toJSONString());
			 			} catch (Exception e) {
								
							
						}
			 			
		 			}	

		 		setResult(RESULT_OK,returnIntent);
		 		
		 		this.finish();
						      
		}
	
	// Also reached after finish() for Back, so the default handling runs on top of the finish.
	return super.onKeyDown(code, event);
}
	
	@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}

	/**
	 * The same array object is handed to the next instance, whose onCreate reads it back so the
	 * Stop button can reach the running tracker.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return gpsTracker;
	}

	@Override
	protected void onDestroy() {
		// A first fix that never came leaves its listener registered.
		if (firstFixListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(firstFixListener);
		super.onDestroy();
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	
	super.onRestoreInstanceState(savedInstanceState);

}

	/**
	 * Метод отрисовки геометрических объектов {@link GeoJSONObject} 
	 * @param geoJSON - объект {@link GeoJSONObject}, содержит все фигуры.
	 */
	public synchronized void drawObjects(GeoJSONObject geoJSON){
		
		// Drawing requires a map and a geometry whose type string is non-null and not blank;
		// otherwise the map is left as it is.
		if(mMap != null && geoJSON!=null && geoJSON.getType()!=null && 
								(geoJSON.getType()==null || !(geoJSON.getType().trim().equals("")))){
			// Removes everything on the map, including segments drawn by drawLine, before the
			// geometry is redrawn; mapGeometriesObject keeps the entries added earlier.
			mMap.clear();
			
			GeoJSONType type = GeoJSONType.fromJSONTypeName(geoJSON.getType());
			
			switch (type) {
				case FEATURECOLLECTION:
			    	// Every feature but the last gets flag 0 and the last gets flag 1, so only the
			    	// last one may move the camera; with three features, indices 0 and 1 get 0 and
			    	// index 2 gets 1.
			    	for(int i=0; i<geoJSON.getFeatures().size()-1; i++)
			    		drawFeature(geoJSON.getFeatures().get(i),0);
					drawFeature(geoJSON.getFeatures().get(geoJSON.getFeatures().size()-1),1);
					break;
				case FEATURE:
					// A single feature is drawn with flag 0, so a LineString here never moves the
					// camera.
					drawFeature(geoJSON.getFeature(),0);
					break;				
				default:
					
					break;
			}
		}
				
	}

	/**
	 * Chooses a drawing by the JTS geometry type name, adds the shape to the map and records it
	 * with its "name" property in mapGeometriesObject; isLastFeature 1 lets a LineString move the
	 * camera.
	 */
	public synchronized void drawFeature(Feature feature, int isLastFeature){
		if(feature!=null && feature.getGeometry()!=null){
		    		    	
	    	Geometry geom = feature.getGeometry();
	    	
			String typeOfFeature = geom.getGeometryType();
		
			if(typeOfFeature!=null && !(typeOfFeature==null || typeOfFeature.trim().equals(""))){
			
				GeoJSONType type = GeoJSONType.fromJSONTypeName(typeOfFeature);						
		
				switch (type) {
				
					case POINT:		
						
			    		MyPoint pointObj = new MyPoint();
			    		pointObj.setName(feature.getProperties().get("name"));
			    		// The JTS x coordinate is used as latitude and y as longitude, the same
			    		// order every branch below uses; for a point, its interior point is the
			    		// point itself.
			    		Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(geom.getInteriorPoint().getX(), geom.getInteriorPoint().getY())));
			    		pointObj.setPoint(marker);
			    		
			    		mapGeometriesObject.addPoint(pointObj);
						
						break;
					// A MultiPoint is drawn as a 5-pixel blue polyline joining its points in
					// coordinate order, not as separate markers.
					case MULTIPOINT:	
						
						MyPolyline polylineObject = new MyPolyline();
						polylineObject.setName(feature.getProperties().get("name"));
						
		    			LatLng latLng = null;
		    			
		    			PolylineOptions polylineOptions = new PolylineOptions()
					        	 	.width(5)
					        	 	.color(Color.BLUE)
					        	 	.geodesic(true);	
		    			
		    			
		    			for(int j=0; j<geom.getCoordinates().length; j++){
		    				
		    				latLng = new LatLng(geom.getCoordinates()[j].x, geom.getCoordinates()[j].y);		    				
		    				
		    				polylineOptions.add(latLng);
		    			}
		    			
		    			Polyline polyline = mMap.addPolyline(polylineOptions);						    			
		    			
		    			polylineObject.setPolyline(polyline);
		    			mapGeometriesObject.addPolyline(polylineObject);
						break;
					case LINESTRING:
						
						MyPolyline lineObject = new MyPolyline();
						lineObject.setName(feature.getProperties().get("name"));						
		    			
						LatLng lineLatLng = null;
		    			LatLng firstLineLatLng = null;
		    			
		    			PolylineOptions lineOptions = new PolylineOptions()
		    								.width(5)
		    								.color(Color.BLUE)
		    								.geodesic(true);
		    			
		    			for(int j=0; j<geom.getCoordinates().length; j++){
		    				
		    				lineLatLng = new LatLng(geom.getCoordinates()[j].x, geom.getCoordinates()[j].y);		    				
		    				
		    				lineOptions.add(lineLatLng);
		    				
		    				if(firstLineLatLng == null )
			    				firstLineLatLng = lineLatLng;
		    				
		    			}
		    			
		    			Polyline linePolyline = mMap.addPolyline(lineOptions);						    			
		    			
		    			lineObject.setPolyline(linePolyline);
		    			mapGeometriesObject.addPolyline(lineObject);
			    						    			
		    			// The camera goes to the first vertex at zoom 9 only for the last feature
		    			// of a collection; firstLineLatLng is the first coordinate, so for a line
		    			// starting at (55.7, 37.6) the camera centres there.
		    			if(isLastFeature==1)
		    				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLineLatLng, 9));						    			
						break;

					// All component lines of a MultiLineString are joined, in coordinate order,
					// into a single polygon outline with a magenta stroke and yellow fill.
					case MULTILINESTRING:
						
			    		MyPolygon multiLineObject = new MyPolygon();
			    		multiLineObject.setName(feature.getProperties().get("name"));
			    		
			    		LatLng multiLineLatLng = null;
		    			
			    		List<LatLng> multiLinePoints = new ArrayList<LatLng>();
			    			
		    			for(int j=0; j<geom.getCoordinates().length; j++){
		    				
		    				multiLineLatLng = new LatLng(geom.getCoordinates()[j].x, geom.getCoordinates()[j].y);
		    				
		    				multiLinePoints.add(multiLineLatLng);
		    			}
		    			
		    			Polygon multiLinePolygon = mMap.addPolygon(new PolygonOptions().addAll(multiLinePoints)
		    				     .strokeWidth(5)
		    				     .strokeColor(Color.MAGENTA)
		    				     .fillColor(Color.YELLOW));
		    			
		    			//лобавляем пoлигон на карту
			    		multiLineObject.setPolygon(multiLinePolygon);
			    		mapGeometriesObject.addPolygon(multiLineObject);
						break;

					case POLYGON:
						
			    		MyPolygon polygonObject = new MyPolygon();
			    		polygonObject.setName(feature.getProperties().get("name"));
			    		
			    		LatLng polygonLatLng = null;
			    		
			    		List<LatLng> polygonPoints = new ArrayList<LatLng>();
			    		
		    			// For a JTS Polygon getCoordinates lists the shell and then any holes, so
		    			// hole vertices are appended to the same outline.
		    			for(int j=0; j<geom.getCoordinates().length; j++){
		    				
		    				polygonLatLng = new LatLng(geom.getCoordinates()[j].x, geom.getCoordinates()[j].y);
		    				
		    				polygonPoints.add(polygonLatLng);
		    			}
		    			
		    			Polygon polygon = mMap.addPolygon(new PolygonOptions().addAll(polygonPoints)
		    				     .strokeWidth(5)
		    				     .strokeColor(Color.RED)
		    				     .fillColor(Color.YELLOW));
		    			
			    			//лобавляем пoлигон на карту
			    			polygonObject.setPolygon(polygon);
			    			mapGeometriesObject.addPolygon(polygonObject);
						break;
					case MULTIPOLYGON:
						
			    		MyPolygon multiPolygonObject = new MyPolygon();
			    		
			    		// Unlike the other branches, a missing properties map or name gives an
			    		// empty name instead of reaching get on null.
			    		multiPolygonObject.setName((feature.getProperties()!=null && feature.getProperties().get("name")!=null? feature.getProperties().get("name") : ""));
			    			
		    			
		    			LatLng multiPolygonLatLng = null;					    					    			
		    			LatLng firstMultiPolygonLatLng = null;
		    			
		    			List<LatLng> multiPolygonPoints = new ArrayList<LatLng>();			    			
		    					    			
		    			for(int j=0; j<geom.getCoordinates().length; j++){
		    				
		    				multiPolygonLatLng = new LatLng(geom.getCoordinates()[j].x, geom.getCoordinates()[j].y);				
		    				
		    				multiPolygonPoints.add(multiPolygonLatLng);	    				
		    				
		    				if(firstMultiPolygonLatLng == null)
		    					firstMultiPolygonLatLng = multiPolygonLatLng;
		    			}
		    			
		    			// All parts of a MultiPolygon are joined into a single outline drawn with
		    			// a red stroke and yellow fill.
		    			Polygon multiPolygon = mMap.addPolygon(new PolygonOptions().addAll(multiPolygonPoints)
		    				     .strokeWidth(5)
		    				     .strokeColor(Color.RED)
		    				     .fillColor(Color.YELLOW));
		    			
		    			// Камера переходит к первой точке полигона
		    			if(firstMultiPolygonLatLng!=null)
		    				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstMultiPolygonLatLng, 12));
		    			
		    			//лобавляем пoлигон на карту
		    			multiPolygonObject.setPolygon(multiPolygon);
		    			mapGeometriesObject.addPolygon(multiPolygonObject);
						break;
				}
			}
		}
	}
	
}
