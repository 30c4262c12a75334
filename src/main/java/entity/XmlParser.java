/*
 * Reads the bundled LocList.xml asset with a pull parser. One method lists every province name,
 * and the other lists the city names under one named province. Both walk the document from the
 * start on every call and keep nothing between calls.
 */
package entity;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {

	/**
	 * Collects the Name attribute of every State start tag, in document order. On a read or parse
	 * error, the exception is printed and the names found so far are returned, so an empty list
	 * can mean failure.
	 */
	public static ArrayList<String> parserProvince(Context context) {

		ArrayList<String> provinceList = new ArrayList<String>();
		// try-with-resources closes the asset stream whether parsing finishes or throws.
		try (InputStream inputs = context.getResources().getAssets()
					.open("LocList.xml")) {

			// 获取XMLPullparser的实例（即生成XML解析器）
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputs, "UTF-8");
			/**
			 * 开始解析
			 */
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("State".equals(nodeName)) {
						// Because the factory is namespace-aware, the empty namespace matches an
						// unprefixed Name attribute. A State tag without Name adds null to the
						// list.
						String province = xpp.getAttributeValue("", "Name");
						provinceList.add(province);
						Log.d("State", "province = " + province);
					}
					String tag = xpp.getName();
					System.out.println(tag);
					break;
				}

				/**
				 * 循环下一个节点
				 */
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinceList;
	}

	/**
	 * Returns the Name attributes of City tags inside the State whose Name equals province
	 * exactly. It returns null when no State matches or when reading fails.
	 */
	public static ArrayList<String> parserCity(Context context, String province) {

		ArrayList<String> cityList = null;
		int provinceFound = 0;
		try {
			InputStream inputs = context.getResources().getAssets()
					.open("LocList.xml");
			// 获取XMLPullparser的实例（即生成XML解析器）
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputs, "UTF-8");

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("State".equals(nodeName)) {
						String mProvince = xpp.getAttributeValue("", "Name");
						if (province.equals(mProvince)) {
							// cityList becomes non-null only at the matching State, so City tags
							// belonging to earlier provinces are never collected.
							cityList = new ArrayList<String>();
							provinceFound = 1;
						}
						Log.d("State", "province = " + province);
					}
					if(cityList != null){
						if ("City".equals(nodeName)) {
							String city = xpp.getAttributeValue("", "Name");
							cityList.add(city);
						};
					}
					String tag = xpp.getName();
					System.out.println(tag);
					break;
				case XmlPullParser.END_TAG:
					// The first State end tag after the match returns the list. For provinces A,
					// B, C with B requested, only B's cities come back and C is never read.
					if ("State".equals(nodeName)) {
						if (provinceFound != 0)
							return cityList;
					}
					break;
				}

				/**
				 * 循环下一个节点
				 */
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the document ends without a matching State, or after an exception was
		// printed.
		return null;
	}

}
