/*
 * Tests of PullParse, the XML reply parser, each feeding a literal reply and checking the model it
 * fills. They cover matching element names without regard to case, filling fields from attributes,
 * collecting repeated elements into lists, splitting one named item type from a response bean,
 * keeping nested ids on the object they belong to, and which number fields default and which
 * throw. The parser helper makes an Android pull parser over a string for the method that takes a
 * parser.
 */
package passenger.dadiba.xiamen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;

import passenger.dadiba.xiamen.model.Advertisementinfo;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.EmptyCarModel;
import passenger.dadiba.xiamen.model.ResultBeanAndList;
import passenger.dadiba.xiamen.model.SearchResultModel;
import passenger.dadiba.xiamen.model.carInfo;

/** The reply parsing rules every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class PullParseTest {

    @Test
    public void xmlObjectFillsFieldsAttributesAndListItems() {
        DefaultModel model = (DefaultModel) PullParse.getXmlObject(
                "<response status=\"3\"><RESULT>-1</RESULT><message>请重新登录</message><unknown>x</unknown></response>",
                DefaultModel.class);
        // RESULT fills result despite its case, the root's status attribute fills status, and the
        // unknown element is skipped without error.
        assertEquals(-1, model.result);
        assertEquals("请重新登录", model.message);
        assertEquals(3, model.status);

        SearchResultModel search = (SearchResultModel) PullParse.getXmlObject(
                "<response><result>0</result><vehicles><carnum>闽D1</carnum></vehicles>"
                        + "<vehicles carnum=\"闽D2\"></vehicles></response>", SearchResultModel.class);
        // Each repeated vehicles element becomes one list item, whether the value comes from a
        // child element (闽D1) or an attribute (闽D2).
        assertEquals(2, search.vehicles.size());
        assertEquals("闽D1", search.vehicles.get(0).carnum);
        assertEquals("闽D2", search.vehicles.get(1).carnum);
    }

    @Test
    public void xmlListTakesOnlyTheNamedElementCaseSensitively() {
        List list = PullParse.getXmlList("<response><result>0</result><imgPath>outside</imgPath>"
                + "<adImageInfoObj><imgPath>a.png</imgPath><skipUrl>s</skipUrl></adImageInfoObj>"
                + "<ADIMAGEINFOOBJ><imgPath>b.png</imgPath></ADIMAGEINFOOBJ>"
                + "<adImageInfoObj imgPath=\"c.png\"/></response>", Advertisementinfo.class, "adImageInfoObj");
        // Only exact adImageInfoObj elements become items: the all-caps element and the imgPath
        // outside any item are skipped, while the self-closing item fills imgPath from its
        // attribute, giving 2 items.
        assertEquals(2, list.size());
        assertEquals("a.png", ((Advertisementinfo) list.get(0)).getImgPath());
        assertEquals("s", ((Advertisementinfo) list.get(0)).getSkipUrl());
        assertEquals("c.png", ((Advertisementinfo) list.get(1)).getImgPath());
        // A null reply gives null, not an empty list.
        assertNull(PullParse.getXmlList(null, Advertisementinfo.class, "adImageInfoObj"));
    }

    @Test
    public void beanAndListSplitsItemsFromTheResponseBean() throws Exception {
        ResultBeanAndList<carInfo> r = (ResultBeanAndList<carInfo>) PullParse.getBeanByParseXml(
                parser("<response><result>0</result><carCount>2</carCount><isRecommend>1</isRecommend>"
                        + "<carInfo><lat>24.48</lat><lon>118.09</lon><direction>90</direction></carInfo>"
                        + "<carInfo><lat>24.49</lat><lon>118.10</lon><direction>0</direction></carInfo></response>"),
                "carInfo", carInfo.class, "response", EmptyCarModel.class);
        // carInfo elements fill the list while the response's own children fill the bean; lon is
        // kept as the text "118.10".
        assertEquals(2, r.getList().size());
        assertEquals("118.10", r.getList().get(1).lon);
        EmptyCarModel bean = (EmptyCarModel) r.bean;
        assertEquals("2", bean.carCount);
        assertEquals("1", bean.isRecommend);

        // A reply with no carInfo items and no bean fields gives null.
        assertNull(PullParse.getBeanByParseXml(parser("<response><other>1</other></response>"),
                "carInfo", carInfo.class, "response", EmptyCarModel.class));
    }

    @Test
    public void searchResultKeepsVehicleAndCompanyIdsApart() throws Exception {
        SearchResultModel m = PullParse.getSearchResultModel(new ByteArrayInputStream(
                ("<response><id>O1</id><result>x</result><status>2</status><vehicles><vehicle><id>V9</id>"
                        + "<carnum>闽D12345</carnum><driver_name>王师傅</driver_name><company><id>C3</id>"
                        + "<name>厦门出租</name></company><last_gps><lat>24.5</lat><lon>bad</lon></last_gps>"
                        + "</vehicle></vehicles></response>").getBytes("UTF-8")));
        // The response id O1, vehicle id V9 and company id C3 each go to their own object and do
        // not overwrite each other.
        assertEquals("O1", m.id);
        // A result that is not a number becomes -1, and the lon "bad" becomes 0.0, so this method
        // does not throw on bad numbers.
        assertEquals(-1, m.result);
        assertEquals(2, m.status);
        assertEquals("V9", m.vehicles.get(0).id);
        assertEquals("C3", m.vehicles.get(0).company.id);
        assertEquals("厦门出租", m.vehicles.get(0).company.name);
        assertEquals(24.5, m.vehicles.get(0).last_gps.lat, 0);
        assertEquals(0.0, m.vehicles.get(0).last_gps.lon, 0);
    }

    @Test
    public void statusParsesNumbersStrictly() throws Exception {
        DefaultModel m = PullParse.getstatus("<response><result>0</result><newstatus>5</newstatus>"
                + "<paystatus>1</paystatus><lat>24.5</lat><lon>118.1</lon><distance>1200</distance></response>");
        // Numbers parse, and driver_arrivetime, absent from the reply, reads as an empty string.
        assertEquals(5, m.getNewstatus());
        assertEquals(1, m.getPaystatus());
        assertEquals(24.5, m.lat, 0);
        assertEquals("1200", m.getDistance());
        assertEquals("", m.driver_arrivetime);
        // Unlike the search-result parser, an empty newstatus here throws NumberFormatException
        // instead of falling back to a default.
        try {
            PullParse.getstatus("<response><newstatus></newstatus></response>");
            fail("an empty number must throw");
        } catch (NumberFormatException expected) {
        }
    }

    /**
     * Android's pull parser over a string, for getBeanByParseXml, which takes a ready parser.
     */
    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        return p;
    }
}
