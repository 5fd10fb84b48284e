/*
 * Checks the JSON parsers that turn server replies into beans. The common-reply parser reads five
 * result fields and one caller-named array. Each item parser maps array elements to beans and
 * differs in how it handles a missing key. Single-quoted JSON is used throughout because
 * org.json's tokenizer accepts it.
 */
package com.syririo.scan.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syririo.scan.model.AcademyBeanS;
import com.syririo.scan.model.BbsBeanS;
import com.syririo.scan.model.CommonBean;
import com.syririo.scan.model.MainAdBeanS;
import com.syririo.scan.model.MemberBeanS;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * The five common fields that every reply carries, without braces, so tests can add an array
     * or leave it out.
     */
    private static final String COMMON = "'res_num':'1','res_result':'200','res_message':'ok','res_datetime':'2019-04-04','res_last_idx':'0'";

    /**
     * Drives CommonJsonParserData directly; a null json hands a null object to setData, the
     * no-reply case.
     */
    private static CommonBean common(String json, String key) throws Exception {
        IJsonParserData data = new CommonJsonParserData();
        data.setData(json == null ? null : new JSONObject(json), key);
        return (CommonBean) data.getData();
    }

    @Test
    public void commonReplyReadsAllFiveFieldsFirstThenTheCallersArray() throws Exception {
        // The factory's second argument names the array key that the common parser should pull out
        // besides the common fields.
        IJsonParser<?> parser = new JsonParserFactory().create("common", "Academy_list");
        // The string form reads the reply as sent: escaped double quotes and apostrophes in values stay.
        parser.parserJson("{\"res_num\":\"1\",\"res_result\":\"200\",\"res_message\":\"ok\",\"res_datetime\":\"\","
                + "\"res_last_idx\":\"0\",\"Academy_list\":[{\"res_aca_name\":\"The \\\"Best\\\" Academy's\"}]}");
        CommonBean bean = (CommonBean) parser.getData();
        assertEquals("200", bean.getRes_result());
        // The escaped quotes come back as plain quotes, and the apostrophe is kept.
        assertEquals("The \"Best\" Academy's", bean.getRes_array().getJSONObject(0).getString("res_aca_name"));

        // One missing common key leaves every field unset; a missing array only the array.
        CommonBean missingKey = common("{'res_num':'1','res_result':'200','Academy_list':[]}", "Academy_list");
        assertNull(missingKey.getRes_result());
        assertNull(missingKey.getRes_array());
        CommonBean missingArray = common("{" + COMMON + "}", "Academy_list");
        assertEquals("200", missingArray.getRes_result());
        assertNull(missingArray.getRes_array());
        // No key: only the common fields; no reply: an empty bean, never null.
        assertNull(common("{" + COMMON + ",'Academy_list':[]}", null).getRes_array());
        assertNotNull(common(null, "Academy_list"));
        assertNull(common(null, "Academy_list").getRes_result());
    }

    @Test
    public void itemParsersHandleMissingKeysAsTheirCommentsSay() throws Exception {
        // Academy and ad: one missing key turns the element into a null entry.
        List<AcademyBeanS> academies = new AcademyJsonParser().parse(new JSONArray("[{'res_aca_idx':'1','res_aca_name':'A'},{'res_aca_idx':'2'}]"));
        assertEquals(2, academies.size());
        assertEquals("A", academies.get(0).getAcaName());
        assertNull(academies.get(1));
        String ad = "'res_ma_idx':'1','res_ma_title':'T','res_ma_msg':'M','res_ma_path':'/img/ad1.png','res_ma_link_type':'WEB','res_ma_orderby':'1'";
        // The second ad lacks only res_ma_link, and that alone makes it null.
        List<MainAdBeanS> ads = new MainAdJsonParser().parse(new JSONArray("[{" + ad + ",'res_ma_link':'/ad/view/1'},{" + ad + "}]"));
        assertEquals("WEB", ads.get(0).getRes_ma_link_type());
        assertNull(ads.get(1));

        // Bbs, class list and login: a missing key leaves only that field empty.
        BbsBeanS bbs = new MainBbsJsonParser().parse(new JSONArray("[{'res_bbs_idx':'4','res_bbs_type':'notice'}]")).get(0);
        assertEquals("notice", bbs.getRes_bbs_type());
        // res_title is missing and reads as an empty string, not null.
        assertEquals("", bbs.getRes_title());
        // getJsonItem parses one object without an array around it.
        assertEquals("", new AcademyClassAllJsonParser().getJsonItem(new JSONObject("{'res_class_idx':'10'}")).getClassName());
        MemberBeanS login = new MemberLoginJsonParser().parse(new JSONArray("[{'res_mb_token':'t1'}]")).get(0);
        assertEquals("", login.getMb_idx());
        assertEquals("t1", login.getMb_token());

        // No array at all: empty lists.
        assertTrue(new AcademyJsonParser().parse(null).isEmpty() && new MainAdJsonParser().parse(null).isEmpty()
                && new MainBbsJsonParser().parse(null).isEmpty() && new AcademyClassAllJsonParser().parse(null).isEmpty()
                && new MemberJsonParser().parse(null).isEmpty() && new MemberLoginJsonParser().parse(null).isEmpty());
    }
}
