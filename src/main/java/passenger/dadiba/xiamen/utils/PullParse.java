/*
 * Turns XML text or streams into model objects with the XmlPullParser event loop: each public
 * method walks the events from the start of the document to its end and fills objects as tags
 * arrive. getXmlList, getXmlObject and getstatus first turn a String into a stream with
 * getStringStream. The two generic methods map tag and attribute names onto fields by reflection
 * through setXmlValue, matching names case-insensitively. getSearchResultModel and getstatus
 * instead match fixed tag names by hand. Nothing is kept between calls, because every method holds
 * its parser and partial objects in locals.
 */
package passenger.dadiba.xiamen.utils;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import passenger.dadiba.xiamen.model.CompanyModel;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.GPSDataModel;
import passenger.dadiba.xiamen.model.ResultBeanAndList;
import passenger.dadiba.xiamen.model.SearchResultModel;
import passenger.dadiba.xiamen.model.VehicleModel;

/**
 * @Description:
 * Pull解析XML文件
 */
public class PullParse {

    /**
     * Builds one instance of cls for each start tag whose name equals element exactly. For a class
     * with fields id and carnum, the input <list><car id="7"><carnum>A1</carnum></car></list> with
     * element "car" gives one object with id "7" and carnum "A1". Tags outside an element are
     * ignored.
     */
    public static List getXmlList(String xml, Class<?> cls, String element) {
        List list = null;
        //创建pull解析器
        XmlPullParser pullParser = Xml.newPullParser();
        //获取pull解析器输入流
        InputStream input = getStringStream(xml);
        // The object being filled, or null between elements; child tags are only read into it
        // while it is non-null.
        Object obj = null;
        try {
            //初始化数据解析
            pullParser.setInput(input, "UTF-8");
            //获取事件类型
            int eventType = pullParser.getEventType();

            //读取文件，分别处理开始标记、标签、结束啊标记
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    //文件开始
                    case XmlPullParser.START_DOCUMENT:
                        // The list is created on the START_DOCUMENT event, so the method returns
                        // null if parsing fails before that event.
                        list = new ArrayList();
                        break;
                    //标签开始
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        // The element's own attributes are copied first; each later child tag's
                        // text is then copied by nextText(), which moves the parser onto that
                        // child's end tag.
                        if (element.equals(name)) {
                            obj = cls.newInstance();
                            //获取属性个数和属性值
                            int pc = pullParser.getAttributeCount();
                            for (int i = 0; i < pc; i++) {
                                //赋值
                                setXmlValue(obj, pullParser.getAttributeName(i), pullParser.getAttributeValue(i));
                            }
                        } else if (obj != null) {
                            //赋值
                            setXmlValue(obj, name, pullParser.nextText());
                        }
                        break;
                    //标签结束
                    case XmlPullParser.END_TAG:
                        // The name is compared exactly here, as at the start tag, so an element
                        // tag in a different case is never opened or closed.
                        if (element.equals(pullParser.getName())) {
                            list.add(obj);
                            obj = null;
                        }
                        break;
                    default:
                        break;
                }
                // next() also moves past the end tag that nextText() left the parser on.
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // Any exception ends the loop, and the list built so far is returned, which may be
            // partly filled.
            Log.e("xml pull error", e.toString());
        }
        return list;
    }

    /**
     * Fills one root object of cls from the whole document. Tags that match one of its declared
     * fields set that field, and a field of type List<X> collects one new X for each tag named
     * like the field. For a root class with a field List<Item> items, the input <root><items
     * a="1"><name>x</name></items><items a="2"/></root> adds two Item objects, with a set to "1"
     * and "2" and the first name set to "x".
     */
    public static Object getXmlObject(String xml, Class<?> cls) {
        Object obj = null;
        List childList = null;
        XmlPullParser pullParser = Xml.newPullParser();
        InputStream input = getStringStream(xml);
        // Holds the List field's name while a list element is open; the end tag of that name
        // closes it.
        String childItem = null;
        Object childObj = null;

        try {
            pullParser.setInput(input, "UTF-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        obj = cls.newInstance();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        Field[] fil = null;
                        // While no list element is open, the attributes of every start tag go onto
                        // the root object, including those of the root tag itself.
                        if (childObj == null) {
                            fil = obj.getClass().getDeclaredFields();

                            //获取属性个数和属性值
                            int pc = pullParser.getAttributeCount();
                            for (int j = 0; j < pc; j++) {
                                //赋值
                                setXmlValue(obj, pullParser.getAttributeName(j), pullParser.getAttributeValue(j));
                            }
                        } else {
                            fil = childObj.getClass().getDeclaredFields();
                        }

                        // Finds the field named like the tag. A List field opens a child element,
                        // and any other field takes the tag's text, on the open child if there is
                        // one, else on the root. Tags with no matching field are skipped.
                        for (int i = 0; i < fil.length; i++) {
                            if (fil[i].getName().equalsIgnoreCase(name)) {
                                if (fil[i].getType().getName().equals("java.util.List")) {
                                    Type fc = fil[i].getGenericType();
                                    if (fc instanceof ParameterizedType) {
                                        ParameterizedType pt = (ParameterizedType) fc;
                                        // The element type is read from the field's generic
                                        // declaration, so a raw List field that is not a
                                        // ParameterizedType opens no child.
                                        Class genericClazz = (Class) pt.getActualTypeArguments()[0];
                                        childObj = genericClazz.newInstance();
                                        childItem = fil[i].getName();
                                        //获取属性个数和属性值
                                        int pc = pullParser.getAttributeCount();
                                        for (int j = 0; j < pc; j++) {
                                            //赋值
                                            setXmlValue(childObj, pullParser.getAttributeName(j), pullParser.getAttributeValue(j));
                                        }

                                        // The list is created and stored in the root object only
                                        // once, and every later child is added to this same list.
                                        if (childList == null) {
                                            childList = new ArrayList();
                                            fil[i].setAccessible(true);
                                            fil[i].set(obj, childList);
                                        }
                                    }
                                } else if (childObj != null) {
                                    setXmlValue(childObj, name, pullParser.nextText());
                                } else {
                                    setXmlValue(obj, name, pullParser.nextText());
                                }
                                break;
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // The list-field name is compared case-insensitively, as at the start tag.
                        // The finished child is appended, and the state is cleared so that later
                        // tags go back to the root.
                        if (childObj != null && childItem.equalsIgnoreCase(pullParser.getName())) {
                            childList.add(childObj);
                            childObj = null;
                            childItem = null;
                        }
                        break;

                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // On failure the partly filled root object is still returned.
            Log.e("xml pull error", e.getMessage());
        }
        return obj;
    }

    /**
     * 利用反射获取某个Bean是否有该属性，有的话 则赋值
     *
     * @param obj
     * @param name
     * @param value
     */
    private static void setXmlValue(Object obj, String name, String value) {
        try {
            // Copies value into every declared field of obj whose name equals name ignoring case.
            // Only fields declared on obj's own class are checked, because getDeclaredFields does
            // not return inherited fields.
            Field[] fields = obj.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equalsIgnoreCase(name)) {
                    fields[i].setAccessible(true);
                    Class type = fields[i].getType();
                    // The string is converted to the field's primitive type; for example, "42"
                    // into an int field becomes 42 through Integer.parseInt.
                    if (type == String.class) {
                        fields[i].set(obj, value);
                    } else if (type == Integer.TYPE) {
                        fields[i].set(obj, Integer.parseInt(value));
                    } else if (type == Float.TYPE) {
                        fields[i].set(obj, Float.parseFloat(value));
                    } else if (type == Double.TYPE) {
                        fields[i].set(obj, Double.parseDouble(value));
                    } else if (type == Long.TYPE) {
                        fields[i].set(obj, Long.parseLong(value));
                    } else if (type == Short.TYPE) {
                        fields[i].set(obj, Short.parseShort(value));
                    } else if (type == Boolean.TYPE) {
                        fields[i].set(obj, Boolean.parseBoolean(value));
                    } else {
                        // Fields of any other type, wrapper types included, are handed the raw
                        // string.
                        fields[i].set(obj, value);
                    }
                }
            }
        } catch (Exception e) {
            // A parse or set failure is logged, and the loop stops, so fields after the failing
            // one are not set.
            Log.e("xml error", e.toString());
        }
    }

    /**
     * Pull解析搜索结果Xml
     *
     * @param inStream
     * @return
     * @throws Exception
     */
    public static SearchResultModel getSearchResultModel(InputStream inStream) throws Exception {
        // Reads a search response into a SearchResultModel with a list of VehicleModel objects,
        // each with its company and last GPS fix. Tag names are fixed. Number fields that fail to
        // parse fall back to 0, except result, which falls back to -1.
        SearchResultModel srm = null;
        VehicleModel vm = null;
        // Records the last container tag (response, vehicle or company) so that the shared tag
        // name id can go to the right object.
        String currentItem = "";
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(inStream, "UTF-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // The name is read before the switch. At an END_TAG it is the closing tag's name,
            // which the vehicle check below relies on.
            String nodeName = parser.getName();
            switch (eventType) {
                // 文档开始
                case XmlPullParser.START_DOCUMENT:
                    if (srm == null) {
                        srm = new SearchResultModel();
                    }
                    break;
                // 节点开始
                case XmlPullParser.START_TAG:

                    // The id check for response comes before the container tags. The later id
                    // checks need the vehicle or company tag to have set currentItem first.
                    if ("id".equals(nodeName) && "response".equals(currentItem)) {
                        srm.id = parser.nextText();
                    } else if ("response".equals(nodeName)) {
                        currentItem = "response";
                    } else if ("status".equals(nodeName)) {
                        try {
                            srm.status = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException nfe) {
                            srm.status = 0;
                        }

                    } else if ("result".equals(nodeName)) {
                        try {
                            srm.result = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException nfe) {
                            srm.result = -1;
                        }

                    } else if ("bookTimeSpan".equals(nodeName)) {
                        srm.bookTimeSpan = parser.nextText();
                    } else if ("message".equals(nodeName)) {
                        srm.message = parser.nextText();
                    } else if ("idle_cars".equals(nodeName)) {
                        try {
                            srm.idle_cars = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException nfe) {
                            srm.idle_cars = 0;
                        }
                    } else if ("near_radius".equals(nodeName)) {
                        try {
                            srm.near_radius = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException nfe) {
                            srm.near_radius = 0;
                        }

                    } else if ("total_count".equals(nodeName)) {
                        try {
                            srm.total_count = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException nfe) {
                            srm.total_count = 0;
                        }

                    } else if ("vehicles".equals(nodeName)) {
                        // The vehicle list exists only after a vehicles tag. Each vehicle start
                        // tag replaces vm, and its end tag appends it to this list.
                        srm.vehicles = new ArrayList<VehicleModel>();
                    } else if ("vehicle".equals(nodeName)) {
                        currentItem = "vehicle";
                        vm = new VehicleModel();
                    } else if ("id".equals(nodeName) && "vehicle".equals(currentItem)) {
                        vm.id = parser.nextText();
                    } else if ("carnum".equals(nodeName)) {
                        vm.carnum = parser.nextText();
                    } else if ("color".equals(nodeName)) {
                        vm.color = parser.nextText();
                    } else if ("driverid".equals(nodeName)) {
                        vm.driverid = parser.nextText();
                    } else if ("simnum".equals(nodeName)) {
                        vm.simnum = parser.nextText();
                    } else if ("taxitype".equals(nodeName)) {
                        vm.taxitype = parser.nextText();
                    } else if ("driver_phone".equals(nodeName)) {
                        vm.driver_phone = parser.nextText();
                    } else if ("driver_jobno".equals(nodeName)) {
                        vm.driver_jobno = parser.nextText();
                    } else if ("driver_name".equals(nodeName)) {
                        vm.driver_name = parser.nextText();
                    } else if ("payenable".equals(nodeName)) {
                        try {
                            vm.payenable = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException nfe) {
                            vm.payenable = 0;
                        }
                    } else if ("company".equals(nodeName)) {
                        currentItem = "company";
                        // Tags from here through servicetel write into this company object;
                        // currentItem stays "company" until the next vehicle tag.
                        vm.company = new CompanyModel();
                    } else if ("id".equals(nodeName) && "company".equals(currentItem)) {
                        vm.company.id = parser.nextText();
                    } else if ("type".equals(nodeName)) {
                        vm.company.type = parser.nextText();
                    } else if ("name".equals(nodeName)) {
                        vm.company.name = parser.nextText();
                    } else if ("fullname".equals(nodeName)) {
                        vm.company.fullname = parser.nextText();
                    } else if ("servicetel".equals(nodeName)) {
                        vm.company.servicetel = parser.nextText();
                    } else if ("last_gps".equals(nodeName)) {
                        // Tags from here through address write into this GPS object.
                        vm.last_gps = new GPSDataModel();
                    } else if ("gpstime".equals(nodeName)) {
                        vm.last_gps.gpstime = parser.nextText();
                    } else if ("speed".equals(nodeName)) {
                        vm.last_gps.speed = parser.nextText();
                    } else if ("lat".equals(nodeName)) {
                        try {
                            vm.last_gps.lat = Double.parseDouble(parser.nextText());
                        } catch (NumberFormatException nfe) {
                            vm.last_gps.lat = 0.0d;
                        }
                    } else if ("lon".equals(nodeName)) {
                        try {
                            vm.last_gps.lon = Double.parseDouble(parser.nextText());
                        } catch (NumberFormatException nfe) {
                            vm.last_gps.lon = 0.0d;
                        }
                    } else if ("address".equals(nodeName)) {
                        vm.last_gps.address = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only the vehicle end tag is handled; the end tags of leaf tags are consumed
                    // by nextText() and never reach here.
                    if ("vehicle".equals(nodeName)) {
                        srm.vehicles.add(vm);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return srm;
    }

    /**
     * Reads from a parser whose input is already set. Tags named str open a new item of cls, which
     * is added to the result list at its end tag. A tag named str1 opens a single cls1 bean, which
     * is stored as the result's bean at its end tag. Child tags set public String fields of the
     * open item, or of the bean if no item is open.
     */
    public static <T, T1> Object getBeanByParseXml(XmlPullParser parser, String str, Class<T> cls, String str1, Class<T1> cls1)
            throws Exception {
        ResultBeanAndList resultBeanAndList = null;
        T itemBean = null;
        T1 bean = null;
        // Becomes true once any field has been set; if none was, the method returns null even
        // after a full parse.
        boolean flag = false;
        List list = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                //文件开始
                case XmlPullParser.START_DOCUMENT:
                    resultBeanAndList = new ResultBeanAndList();
                    list = new ArrayList();
                    resultBeanAndList.setList(list);
                    break;
                // 标签开始
                case XmlPullParser.START_TAG:
                    String nodeName = parser.getName();

                    // getField throws for a name with no public field, and the empty catch turns
                    // that into skipping the node.
                    try {
                        Field itemField = null;
                        if (itemBean != null) {
                            itemField = cls.getField(nodeName);
                            if (itemField != null) {
                                flag = true;
                                itemField.set(itemBean, parser.nextText());
                            }
                        } else if (bean != null) {
                            itemField = cls1.getField(nodeName);
                            if (itemField != null) {
                                flag = true;
                                itemField.set(bean, parser.nextText());
                            }
                        }
                    } catch (Exception e) {
                        // 没有对应的公共字段时忽略该节点
                    }

                    // The new instance is made after the field lookup, so a str or str1 tag is
                    // first looked up as a field of whatever object was already open.
                    if (nodeName.equals(str)) {
                        itemBean = (T) cls.newInstance();
                    }

                    if (nodeName.equals(str1)) {
                        bean = (T1) cls1.newInstance();
                    }
                    break;
                // 标签结束
                case XmlPullParser.END_TAG:
                    // The end-tag names are matched ignoring case, while the start tags above are
                    // matched exactly.
                    if (str.equalsIgnoreCase(parser.getName())) {
                        if (itemBean != null) {
                            list.add(itemBean);
                            itemBean = null;
                        }
                    } else if (str1.equalsIgnoreCase(parser.getName())) {
                        resultBeanAndList.setBean(bean);
                    }
                    break;
                default:
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Exceptions are printed and rethrown, so the caller gets either a result with at least
        // one field set, null, or the exception.
        return flag ? resultBeanAndList : null;
    }

    public static InputStream getStringStream(String sInputString) {
        // Returns null for a null, empty or whitespace-only string; otherwise it wraps the
        // string's bytes, encoded with the platform default charset.
        if (sInputString != null && !sInputString.trim().equals("")) {
            try {
                return new ByteArrayInputStream(sInputString.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads a status or position reply into one DefaultModel by fixed tag names. Number tags use
     * Integer.parseInt, so non-numeric text in them throws out of the method, while every other
     * tag is stored as text.
     */
    public static DefaultModel getstatus(String data) throws Exception {
        InputStream inputStream = getStringStream(data);
        DefaultModel defaultModel = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "utf-8");
        int eventType = xmlPullParser.getEventType();

        //循环
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                // Tags are read only after this START_DOCUMENT event has created the model.
                defaultModel = new DefaultModel();
                break;
            case XmlPullParser.START_TAG:
                if (defaultModel != null) {
                    if ("result".equals(xmlPullParser.getName())) {
                        defaultModel.setResult(Integer.parseInt(xmlPullParser.nextText()));
                    } else if ("message".equals(xmlPullParser.getName())) {
                        defaultModel.setMessage(xmlPullParser.nextText());
                    } else if ("status".equals(xmlPullParser.getName())) {
                        defaultModel.setStatus(Integer.parseInt(xmlPullParser.nextText()));

                    } else if ("remark".equals(xmlPullParser.getName())) {
                        defaultModel.setRemark(xmlPullParser.nextText());
                    } else if ("driver_arrivetime".equals(xmlPullParser.getName())) {
                        defaultModel.setDriver_arrivetime(xmlPullParser.nextText());
                    } else if ("driver_arrivelng".equals(xmlPullParser.getName())) {
                        defaultModel.setDriver_arrivelng(xmlPullParser.nextText());
                    } else if ("dirver_arrivelat".equals(xmlPullParser.getName())) {
                        defaultModel.setDirver_arrivelat(xmlPullParser.nextText());
                    } else if ("dirver_arriveaddr".equals(xmlPullParser.getName())) {
                        defaultModel.setDirver_arriveaddr(xmlPullParser.nextText());
                    } else if ("driver_missthreshold".equals(xmlPullParser.getName())) {
                        defaultModel.setDriver_missthreshold(Integer.parseInt(xmlPullParser.nextText()));

                    } else if ("newstatus".equals(xmlPullParser.getName())) {
                        defaultModel.setNewstatus(Integer.parseInt(xmlPullParser.nextText()));

                    } else if ("paystatus".equals(xmlPullParser.getName())) {
                        defaultModel.setPaystatus(Integer.parseInt(xmlPullParser.nextText()));

                    } else if ("bookTimeSpan".equals(xmlPullParser.getName())) {
                        defaultModel.setBookTimeSpan(xmlPullParser.nextText());

                    } else if ("gpstime".equals(xmlPullParser.getName())) {
                        defaultModel.setGpstime(xmlPullParser.nextText());

                    } else if ("speed".equals(xmlPullParser.getName())) {
                        defaultModel.setSpeed(xmlPullParser.nextText());

                    } else if ("lat".equals(xmlPullParser.getName())) {
                        defaultModel.setLat(xmlPullParser.nextText());

                    } else if ("lon".equals(xmlPullParser.getName())) {
                        defaultModel.setLon(xmlPullParser.nextText());

                    } else if ("direction".equals(xmlPullParser.getName())) {
                        defaultModel.setDirection(Integer.parseInt(xmlPullParser.nextText()));

                    } else if ("distance".equals(xmlPullParser.getName())) {
                        defaultModel.setDistance(xmlPullParser.nextText());

                    } else if ("time".equals(xmlPullParser.getName())) {
                        defaultModel.setTime(xmlPullParser.nextText());

                    } else if ("lastlat".equals(xmlPullParser.getName())) {
                        defaultModel.setLastlat(xmlPullParser.nextText());

                    } else if ("lastlon".equals(xmlPullParser.getName())) {
                        defaultModel.setLastlon(xmlPullParser.nextText());

                    }

                }
                break;
            case XmlPullParser.END_TAG:
                break;
            }
            // The END_TAG case does nothing, since each field's end tag has already been consumed
            // by nextText().
            eventType = xmlPullParser.next();
        }
        return defaultModel;
    }

}
