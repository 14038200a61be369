/*
 * Runs the receipt-claim notice operation: two extra fields are loaded, a validator is registered,
 * and then, inside the transaction, each bill's match rule is looked up. Bills whose rule has
 * handling scheme "recv" and a save-notify setting have that setting cached under the bill id. The
 * "pushandsave" operation is then run on those bills' ids against bei_transdetail_cas. Finally,
 * each setting is resolved to a set of users, and the users are messaged with the number of bills
 * that concern them.
 */
package kd.fi.cas.opplugin.recclaim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.cas.business.opservice.helper.RecPayRuleHelper;
import kd.fi.cas.helper.OperateServiceHelper;
import kd.fi.cas.helper.RecClaimHelper;
import kd.fi.cas.helper.TmcAppCache;
import kd.fi.cas.param.ClaimNoticeMesParam;
import kd.fi.cas.util.EmptyUtil;
import kd.fi.cas.validator.recclaim.RecNoticeClaimValidator;

/**
 * 收款认领通知的操作插件类
 */
public class RecNoticeClaimOp extends AbstractOperationServicePlugIn {

    // 按认领单id缓存匹配规则的保存通知配置
    private static IAppCache cache = TmcAppCache.get("cas", "intelrec", "claim");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adds the type and notice bill number to the loaded properties so they are populated on
        // the entities this operation receives.
        List<String> lst = e.getFieldKeys();
        lst.add("receredtype");
        lst.add("claimnoticebillno");// 通知单编号
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Registers the receipt-claim notice validator for this operation.
        args.addValidator(new RecNoticeClaimValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        List<DynamicObject> successIds = new ArrayList<>(10);
        Object id;
        DynamicObject ruleResult;
        // 存放匹配成功的认领单id和匹配规则
        Map<String,String> ruleNotice = new HashMap<>();
        for (DynamicObject dataEntity : dataEntities) {
            id = dataEntity.getPkValue();
            // The primary key is cast to Long, so a bill whose key is not a Long fails here with a
            // ClassCastException.
            ruleResult = RecPayRuleHelper.getClaimInfoByMatchRule((Long) id, "rec", "claim");
            // 匹配规则处理方式为 recv 且配置了保存通知时，存入缓存
            if (!EmptyUtil.isEmpty(ruleResult) &&
                    "recv".equals(ruleResult.get("e_handlescheme"))
                    && !EmptyUtil.isEmpty(ruleResult.get("e_savenotifi_TAG"))) {
                successIds.add(dataEntity);
                // The cache holds the raw setting object, while ruleNotice keeps its string form,
                // which noticeMessage later parses as JSON; both are keyed by the bill id as a
                // string.
                cache.put(id.toString(), ruleResult.get("e_savenotifi_TAG"));
                ruleNotice.put(id.toString(),ruleResult.get("e_savenotifi_TAG").toString());
            }
        }

        // Push-and-save and messaging only happen when at least one bill matched; the messages are
        // sent after the push call returns.
        if (!successIds.isEmpty()) {
            // 执行下推保存操作
            OperateServiceHelper.execOperateWithoutThrow("pushandsave", "bei_transdetail_cas",
                    successIds.stream().map(e -> e.get("id")).toArray(),
                    OperateOption.create());
            //给用户发消息
            noticeMessage(ruleNotice);
        }
    }

    private void noticeMessage(Map<String,String> ruleNotice) {

        List<Set<Long>> ruleList = new ArrayList<>(ruleNotice.size());
        Set<Long> allUserId = new HashSet<>();

        for (Map.Entry<String, String> rule : ruleNotice.entrySet()) {
            // Each setting is a JSON object whose usergroupids, orgids, roleids and userids lists
            // are each optional.
            Map<String, Object> map = SerializationUtils.fromJsonString(rule.getValue(), Map.class);

            // 用户组
            List<Long> userGroupids = (List<Long>) map.get("usergroupids");
            // 组织
            List<Long> orgids = (List<Long>) map.get("orgids");
            // 角色
            List<String> roleids = (List<String>) map.get("roleids");
            // 用户
            List<Object> userids = (List<Object>) map.get("userids");

            // One set per bill, so a user reached through several of the bill's sources counts
            // once for that bill.
            Set<Long> userIds = new HashSet<>();
            if (!EmptyUtil.isEmpty(userGroupids)) {
                for (int i = 0; i < userGroupids.size(); i++) {
                    // Runs one query per group, and only enabled groups contribute their member
                    // users.
                    DynamicObjectCollection query = QueryServiceHelper.query("fbd_usergroup", "entryentity.userfield",
                            new QFilter[]{new QFilter("id", "=", userGroupids.get(i)).and("enable", "=", "1")},
                            null);
                    userIds.addAll(query.stream().map(o -> o.getLong("entryentity.userfield")).collect(Collectors.toList()));
                }
            }
            if (!EmptyUtil.isEmpty(orgids)) {
                userIds.addAll(UserServiceHelper.getAllUsersOfOrg(0, orgids, true, false));
            }
            if (!EmptyUtil.isEmpty(roleids)) {
                for (int i = 0; i < roleids.size(); i++) {
                    // String.valueOf converts each role id, because values parsed from JSON may
                    // not already be strings.
                    userIds.addAll(PermissionServiceHelper.getUsersByRoleID(String.valueOf(roleids.get(i))));
                }
            }

            if (!EmptyUtil.isEmpty(userids)) {
                // Empty entries are dropped and each remaining id is parsed from its string form,
                // so a non-numeric id throws NumberFormatException.
                userIds.addAll(userids.stream().filter(EmptyUtil::isNoEmpty)
                        .map(u -> Long.valueOf(u.toString())).collect(Collectors.toList()));
            }

            ruleList.add(userIds);
            //全部用户id
            allUserId.addAll(userIds);
        }

        //统计所有用户出现的次数
        Map<Long, Integer> userCount = new HashMap<>(allUserId.size());
        int count = 0;
        // Counts how many bills' recipient sets contain the user; for example, bills with {1,2}
        // and {2,3} give user 1 a count of 1, user 2 a count of 2 and user 3 a count of 1.
        for (Long userId : allUserId) {
            count = 0;
            for (Set<Long> set : ruleList) {
                if (set.contains(userId)) {
                    count++;
                }
            }
            userCount.put(userId, count);
        }

        //按照用户出现的次数进行归类，次数相同的用户id放在同一集合
        Map<Integer, Set<Long>> noticeUsers = new HashMap<>(userCount.size());
        Set<Long> users = null;
        // Inverts the counts into count-to-users groups; the example above becomes 1 -> {1,3} and
        // 2 -> {2}.
        for (Map.Entry<Long, Integer> user : userCount.entrySet()) {
            users = noticeUsers.get(user.getValue());
            if (EmptyUtil.isEmpty(users)) {
                users = new HashSet<>();
            }
            users.add(user.getKey());
            noticeUsers.put(user.getValue(),users);
        }

        //设置消息参数
        ClaimNoticeMesParam param = null;
        // Sends one message per distinct count, with the count filled into the title's %s, so
        // users 1 and 3 are told of 1 receipt and user 2 of 2 receipts.
        for (Map.Entry<Integer, Set<Long>> notice : noticeUsers.entrySet()) {
            param = new ClaimNoticeMesParam();
            param.setTag(ResManager.loadKDString("收款认领","RecNoticeClaimOp_1",
                    "fi-cas-opplugin"));
            param.setTitle(String.format(ResManager.loadKDString("%s笔收款需要认领，请尽快处理",
                    "RecNoticeClaimOp_0", "fi-cas-opplugin"),notice.getKey()));
            param.setContent(ResManager.loadKDString("请进入“资金结算”或“出纳”应用，“收款认领->认领公告”菜单进行处理",
                    "RecNoticeClaimOp_2", "fi-cas-opplugin"));
            // The whole group for this count is passed as the recipient set of a single message.
            param.setUserIds(notice.getValue());
            param.setNoticeType("notice");
            //发送消息
            RecClaimHelper.sendNoticeMessage(param);
        }

    }

}
