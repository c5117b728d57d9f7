/*
 * Reads an update list from XML with Android's pull parser and returns one Sensor per information
 * element. The list is created at the start of the document; an information start tag begins a new
 * Sensor, its versionCode, versionName, apkUrl and description children fill it through nextText,
 * and the information end tag appends it to the list.
 */
package com.lannomex.thermometer.net;

import android.util.Xml;

import com.lannomex.thermometer.model.Sensor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VersionXmlParser {
    static List<Sensor> parseVersions(InputStream is) {
        List<Sensor> sensors = null;
        Sensor sensor = null;
        XmlPullParser parser = Xml.newPullParser();  //由android.util.Xml创建一个XmlPullParser实例
        try {
            parser.setInput(is, "utf-8");          //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        sensors = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        // Child tags seen before any information element find sensor null and are
                        // skipped, and any other tag name is ignored.
                        if (parser.getName().equals("information")) { // 判断当前标签是否为 "information"
                            sensor = new Sensor();
                        } else if (parser.getName().equals("versionCode")) {
                            if (sensor != null) {
                                // nextText reads the element's text and moves to its end tag, so
                                // the following event is already past this child.
                                sensor.setVersionCode(Integer.valueOf(parser.nextText()));
                            }
                        } else if (parser.getName().equals("versionName")) {
                            if (sensor != null) {
                                sensor.setVersionName(parser.nextText());
                            }
                        } else if (parser.getName().equals("apkUrl")) {
                            if (sensor != null) {
                                sensor.setApkUrl(parser.nextText());
                            }
                        } else if (parser.getName().equals("description")){
                            if (sensor != null) {
                                sensor.setDescription(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("information") && sensor!=null && sensors!=null) {
                            sensors.add(sensor);
                        }
                        break;
                }
                // Each pass ends by moving to the next event, so the loop stops only at end of
                // document or when an exception leaves it.
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // A broken or cut-off list counts as no list.
            return new ArrayList<>();
        }
        return sensors;
    }
}
