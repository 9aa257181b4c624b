/*
 * Collects map points, polygons and polylines in three separate lists, each starting empty and
 * never null unless a setter passes null. The add methods append to whichever list is current, so
 * after a setter call the adds go into the list that was passed in.
 */
package ru.dorrilor.mymodels.geo;

import java.util.ArrayList;
import java.util.List;

public class MapGeometriesObject {
	
	List<MyPoint> points = new ArrayList<>();
	List<MyPolygon> polygons = new ArrayList<>();
	List<MyPolyline> polylines = new ArrayList<>();
	
	public List<MyPoint> getPoints() {
		return points;
	}
	public void setPoints(List<MyPoint> points) {
		this.points = points;
	}
	public List<MyPolygon> getPolygons() {
		return polygons;
	}
	public void setPolygons(List<MyPolygon> polygons) {
		this.polygons = polygons;
	}
	public List<MyPolyline> getPolylines() {
		return polylines;
	}
	public void setPolylines(List<MyPolyline> polylines) {
		this.polylines = polylines;
	}
	public void addPoint(MyPoint point) {
		points.add(point);
	}
	public void addPolygon(MyPolygon polygon) {
		polygons.add(polygon);
	}
	public void addPolyline(MyPolyline polyline) {
		polylines.add(polyline);
	}

	
}
