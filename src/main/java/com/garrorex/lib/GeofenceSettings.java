/*
 * Holds the list of geofence targets that GeofenceLib serializes to its settings file, reachable
 * both by name and by an integer id. Names decide replacement when adding, while ids are handed
 * out by getNextId and used by the id-based lookup, update and removal.
 */
package com.garrorex.lib;

import java.io.Serializable;
import java.util.ArrayList;

public class GeofenceSettings implements Serializable 
{
	/**
	 * A fixed value lets files written earlier still deserialize after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	int defaultRadious = 75;
	ArrayList<GeofenceTarget> targets = new ArrayList<GeofenceTarget>();
	
	//------------------------------------------------------------------------------
	public void addTarget(GeofenceTarget target) {
		// A same-name target is swapped in place and keeps the id it came with, even 0. Only a new
		// target with id 0 gets the next free id, so adding A and then B gives ids 1 and 2.
		boolean found=false;
		for(int i=0;i<targets.size();i++){
			if(targets.get(i).name.equals(target.name)){
				targets.set(i, target);
				found=true;
				break;
			}
		}
		if(found==false){
			if(target.id==0){
				target.id=getNextId();
			}
			targets.add(target);
		}
	}

	//------------------------------------------------------------------------------
	public GeofenceTarget getTarget(int Id) {
		for(int i=0;i<targets.size();i++){
			if(Id==targets.get(i).id){
				return targets.get(i);
			}
		}
		return null;
	}
	
	//------------------------------------------------------------------------------
	public GeofenceTarget getTarget(String Name) {
		for(int i=0;i<targets.size();i++){
			if(Name.equals(targets.get(i).name)){
				return targets.get(i);
			}
		}
		return null;					
	}

	//------------------------------------------------------------------------------
	public ArrayList<GeofenceTarget> getTargets() {
		return targets;					
	}

	//-----------------------------------------------------------------------------
	/**
	 * Returns ID used internally. It starts from 1, 2, etc. If there
	 * are all IDs used, the one after latest is returned. If there
	 * are gaps in IDs, the earliest available ID is returned.
	 */
	public int getNextId() {
		// Ids 1 to 99 are scanned for the first gap: with ids 1, 2 and 4 it returns 3, and when
		// all 99 are taken it returns 100.
		if(targets.size()==0){
			return 1;
		}
		int id=0;
		for(int i=1;i<100;i++){
			boolean foundi=false;
			for(int j=0;j<targets.size();j++){
				if(targets.get(j).id==i){
					foundi=true;
					break;
				}				
			}
			if(foundi==false){
				return i;
			}
			id=i;
		}
		
		return id+1;
	}

	//------------------------------------------------------------------------------
	public void removeTarget(int id) {
		// Removes only the first match; with two targets per club sharing an id, only the first of
		// the pair goes.
		for(int i=0;i<targets.size();i++){
			if(id==targets.get(i).id){
				targets.remove(i);
				break;
			}
		}
	}

	//------------------------------------------------------------------------------
	public void removeTarget(String Name) {
		for(int i=0;i<targets.size();i++){
			if(Name.equals(targets.get(i).name)){
				targets.remove(i);
				break;
			}
		}
	}
	
	//------------------------------------------------------------------------------
	public void updateTarget(GeofenceTarget target) {
		// A target whose id matches no stored target is dropped without any change.
		for(int i=0;i<targets.size();i++){
			if(target.id==targets.get(i).id){
				targets.set(i, target);
				break;
			}
		}					
	}
}
