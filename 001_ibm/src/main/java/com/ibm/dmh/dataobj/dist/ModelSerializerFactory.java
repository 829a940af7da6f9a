package com.ibm.dmh.dataobj.dist;

import com.ibm.dmh.dataobj.DataObjectException;

public class ModelSerializerFactory {


	private static ModelSerializer ser;
	/**
	 * constructor for the factory. must not create a new instance
	 *
	 */
	private ModelSerializerFactory() {}

	/**
	 * Factory method to return the instance of the serializer to be used currently.
	 * @throws DataObjectException
	 */
	public static final ModelSerializer getActiveSerializer() throws DataObjectException{
		// Created on first use and shared afterwards; every later call returns the same
		// serializer.
		synchronized (ModelSerializerFactory.class) {
			if (ser == null){
				ser = new DbModelSerializer();
			}
			return ser;
		}
	}
}
