/*
 * Checks the noticeclaim operation on bank transaction details against receipt claim rules kept in
 * the shared static store. setUp empties that store and the logs, and rule saves a rule built from
 * triples. The single test seeds users, groups, a role, rules and details, runs the operation, and
 * checks three things: which details are refused, which are pushed and cached, and which users
 * receive messages. The expected values follow from the seeds, so changing one seed changes
 * several assertions.
 */
package kd.fi.cas.opplugin.recclaim;

import static kd.fi.cas.opplugin.recclaim.RecClaimToAccountOpTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class RecNoticeClaimOpTest {

    /**
     * The store, call log and message list are static. Without clearing them, one test's data and
     * calls would leak into the next and shift the CALLS index checked below.
     */
    @Before
    public void setUp() {
        BusinessDataServiceHelper.STORE.clear();
        OperationServiceHelper.CALLS.clear();
        MessageCenterServiceHelper.MESSAGES.clear();
    }

    /**
     * Builds an unsaved object that carries only an id and is never put in the store; it is used
     * as a reference field value.
     */
    private static DynamicObject ref(String entity, long id) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        object.set("id", id);
        return object;
    }

    /**
     * Reads the arguments in threes (condition JSON, handle scheme, notify tag JSON) and adds one
     * rule entry per triple. A count that is not a multiple of three throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void rule(String enable, String... conditionsSchemesAndTags) {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("cas_recpayrule");
        rule.set("direction", "rec");
        rule.set("business", "claim");
        rule.set("enable", enable);
        DynamicObjectCollection entries = rule.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < conditionsSchemesAndTags.length; i += 3) {
            DynamicObject entry = entries.addNew();
            entry.set("e_condition", conditionsSchemesAndTags[i]);
            entry.set("e_handlescheme", conditionsSchemesAndTags[i + 1]);
            entry.set("e_savenotifi_TAG", conditionsSchemesAndTags[i + 2]);
        }
        SaveServiceHelper.save(new DynamicObject[]{rule});
    }

    @Test
    public void matchedDetailsArePushedAndTheirUsersToldOncePerCount() {
        DynamicObject group = BusinessDataServiceHelper.newDynamicObject("fbd_usergroup");
        group.set("enable", "1");
        group.getDynamicObjectCollection("entryentity").addNew().set("userfield", ref("bos_user", 41));
        SaveServiceHelper.save(new DynamicObject[]{group});
        // The disabled group is saved first so it has an id, then saved again with its user row.
        // Its user 44 must not be told.
        DynamicObject disabled = save("fbd_usergroup", "enable", "0");
        disabled.getDynamicObjectCollection("entryentity").addNew().set("userfield", ref("bos_user", 44));
        SaveServiceHelper.save(new DynamicObject[]{disabled});
        save("bos_user", "id", 43L, "org", ref("bos_org", 5));
        save("perm_userrole", "role", "R1", "user", 42L);
        // This tag reaches user 41 through the enabled group and user 43 through org 5; user 44
        // sits only in the disabled group.
        String acmeTag = "{\"usergroupids\":[" + group.getPkValue() + "," + disabled.getPkValue() + "],\"orgids\":[5]}";
        // A disabled rule with a matching condition. Its user 99 must appear in no message.
        rule("0", "{\"oppunit\":\"ACME\"}", "recv", "{\"userids\":[99]}");
        rule("1", "{\"oppunit\":\"ACME\",\"amount\":100}", "recv", acmeTag,
                "{\"oppunit\":\"BETA\"}", "recv", "{\"roleids\":[\"R1\"],\"userids\":[\"41\",43]}",
                "{\"oppunit\":\"GAMMA\"}", "other", "{\"userids\":[45]}");
        // The amount 100.00 has to match the condition's 100, so the comparison must not depend on
        // scale.
        DynamicObject acme = save("bei_transdetail_cas", "oppunit", "ACME", "amount", new BigDecimal("100.00"));
        DynamicObject beta = save("bei_transdetail_cas", "oppunit", "BETA");
        DynamicObject gamma = save("bei_transdetail_cas", "oppunit", "GAMMA");
        DynamicObject unmatched = save("bei_transdetail_cas", "oppunit", "DELTA");
        // This detail already has a claim notice bill, so it is expected to be refused with the
        // message checked below and left out of the success ids.
        DynamicObject noticed = save("bei_transdetail_cas", "oppunit", "ACME", "amount", 100, "claimnoticebillno", "TZ-1");

        Object[] ids = {acme.getPkValue(), beta.getPkValue(), gamma.getPkValue(), unmatched.getPkValue(), noticed.getPkValue()};
        OperationResult result = OperationServiceHelper.executeOperate("noticeclaim", "bei_transdetail_cas", ids, OperateOption.create());
        assertEquals("交易明细已生成认领通知单TZ-1，不能重复通知", result.getMessage());
        // The unmatched detail and the one handled by scheme other still count as successes; only
        // the already-noticed detail is refused.
        assertEquals(Arrays.asList(acme.getPkValue(), beta.getPkValue(), gamma.getPkValue(), unmatched.getPkValue()), result.getSuccessPkIds());
        // The second recorded call must push only the two details matched under scheme recv, in
        // input order, with empty options.
        assertEquals("pushandsave bei_transdetail_cas [" + acme.getPkValue() + ", " + beta.getPkValue() + "] {}", OperationServiceHelper.CALLS.get(1));
        // A pushed detail's id maps to its matching entry's tag text, verbatim. The detail handled
        // by scheme other gets no cache entry.
        assertEquals(acmeTag, AppCache.get("cas_intelrec_claim").get(acme.getPkValue().toString(), String.class));
        assertNull(AppCache.get("cas_intelrec_claim").get(gamma.getPkValue().toString(), String.class));
        Map<String, Object> usersByTitle = new HashMap<>();
        // Titles key the map, so each count must arrive as a single message. The user id lists
        // become sets so their order does not matter.
        for (MessageInfo message : MessageCenterServiceHelper.MESSAGES) {
            usersByTitle.put(message.getTitle(), new HashSet<>(message.getUserIds()));
        }
        Map<String, Object> expected = new HashMap<>();
        // Worked count: the first detail tells 41 and 43. The second tells 42 through role R1,
        // plus 41 (given as the string "41") and 43. So 41 and 43 are counted twice and 42 once,
        // while 44, 45 and 99 are never told.
        expected.put("2笔收款需要认领，请尽快处理", new HashSet<>(Arrays.asList(41L, 43L)));
        expected.put("1笔收款需要认领，请尽快处理", new HashSet<>(Arrays.asList(42L)));
        assertEquals(expected, usersByTitle);
    }
}
