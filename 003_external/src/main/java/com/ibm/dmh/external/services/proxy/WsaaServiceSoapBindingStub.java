package com.ibm.dmh.external.services.proxy;

import com.ibm.dmh.external.services.WsaaAsset;
import com.ibm.dmh.external.services.WsaaAssetAttributeValue;
import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAssetType;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaPagingData;
import com.ibm.dmh.external.services.WsaaQuery;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.JavaUtils;

/**
 * The SOAP binding of WsaaService over the Apache Axis 1.4 client: each method of the interface is
 * sent as the RPC/encoded operation of the same name, its beans under the bean mappings that
 * 003_external/src/main/webapp/WEB-INF/server-config.wsdd gives them on the server.
 */
public class WsaaServiceSoapBindingStub implements InvocationHandler {

	/** The namespace of the operations and bean types of the service. */
	public static final String NAMESPACE = "http://services.external.dmh.ibm.com";

	private static final Class[] BEANS = { WsaaAsset.class, WsaaAssetAttributeValue.class, WsaaAssetKey.class,
		WsaaAssetType.class, WsaaAuthToken.class, WsaaPagingData.class, WsaaQuery.class };

	private final Service service = new Service();
	private final URL endpoint;

	public WsaaServiceSoapBindingStub(URL endpoint) {
		this.endpoint = endpoint;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class)
			return method.invoke(this, args);
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(endpoint);
		call.setOperationName(new QName(NAMESPACE, method.getName()));
		for (int i = 0; i < BEANS.length; i++) {
			QName type = new QName(NAMESPACE, BEANS[i].getSimpleName());
			call.registerTypeMapping(BEANS[i], type, new DataSerializerFactory(BEANS[i], type),
				BEANS[i] == WsaaAsset.class ? new AssetDeserializerFactory(type) : new BeanDeserializerFactory(BEANS[i], type));
		}
		Object result = call.invoke(args == null ? new Object[0] : args);
		return method.getReturnType() == void.class ? null : JavaUtils.convert(result, method.getReturnType());
	}

	/**
	 * A bean goes out with its data, the properties it can be given back; values it only derives
	 * (such as WsaaQuery's type checks, which read the server's registries) stay with the server.
	 */
	static class DataSerializerFactory extends BeanSerializerFactory {

		DataSerializerFactory(Class bean, QName type) {
			super(bean, type);
			List data = new ArrayList();
			for (int i = 0; i < propertyDescriptor.length; i++)
				if (propertyDescriptor[i].isWriteable())
					data.add(propertyDescriptor[i]);
			propertyDescriptor = (BeanPropertyDescriptor[]) data.toArray(new BeanPropertyDescriptor[data.size()]);
		}
	}

	/**
	 * WsaaAsset offers its attribute values only for reading; on the client they are put back one by
	 * one through WsaaAsset.setAttributeValue.
	 */
	static class AssetDeserializerFactory extends BeanDeserializerFactory {

		AssetDeserializerFactory(QName type) throws IntrospectionException {
			super(WsaaAsset.class, type);
			propertyMap = new HashMap(propertyMap);
			propertyMap.put("attributeValues", new BeanPropertyDescriptor(
					new PropertyDescriptor("attributeValues", WsaaAsset.class, "getAttributeValues", null)) {
				public boolean isWriteable() {
					return true;
				}

				public void set(Object asset, Object value) {
					Object[] pairs = (Object[]) JavaUtils.convert(value, WsaaAssetAttributeValue[].class);
					for (int i = 0; pairs != null && i < pairs.length; i++)
						((WsaaAsset) asset).setAttributeValue(((WsaaAssetAttributeValue) pairs[i]).getName(),
							((WsaaAssetAttributeValue) pairs[i]).getValue());
				}
			});
		}
	}
}
