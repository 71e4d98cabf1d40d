/*
 * Defers loading the M items that belong to an owner O until getList is first called, which then
 * asks db.loadOneToMany with the owner and both classes.
 */
package org.brinovio.master.db.sqlite;

import java.util.ArrayList;
import java.util.List;

import org.brinovio.master.BrinovioDb;

public class OneToManyLazyLoader<O,M> {
	BrinovioDb db;
	List<M> entities;
	O ownerEntity;
	Class<O> ownerClazz;
	Class<M> listItemClazz;
	public OneToManyLazyLoader(O ownerEntity,Class<O> ownerClazz,Class<M> listItemclazz,BrinovioDb db) {
		this.ownerEntity=ownerEntity;
		this.ownerClazz=ownerClazz;
		this.listItemClazz=listItemclazz;
		this.db=db;
	}
	
	public List<M> getList(){
		if(entities==null){
			db.loadOneToMany(ownerEntity, ownerClazz, listItemClazz);
		}
		// If loading left the list null, an empty list is stored so later calls skip the load.
		if(entities==null){
			entities=new ArrayList<M>();
		}
		return entities;
	}
	public void setList(List<M> value){
		this.entities=value;
	}
}
