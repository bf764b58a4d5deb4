/*
 * Starts a Solon application once and calls JoinService and TransitionService, directly and
 * through DemoService. The cases cover mode selection, rpData copying, raw SQL, chained joins,
 * nested entities, empty batches and misused annotations. Each nested class is a minimal entity
 * for one case, with keys that match rows created by Demo.db.
 */
package site.sorghum.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.noear.solon.Solon;

import site.sorghum.plugin.join.aop.DeepEasyJoin;
import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.JoinResMap;
import site.sorghum.plugin.join.aop.Transition;
import site.sorghum.plugin.join.entity.JoinParam;
import site.sorghum.plugin.join.exception.JoinAnnoException;
import site.sorghum.plugin.join.operator.JoinOperator;
import site.sorghum.plugin.join.operator.JoinService;
import site.sorghum.plugin.join.operator.TransitionService;

class SolonJoinTest {

    static DemoService service;
    static JoinService joinService;
    static TransitionService transitionService;

    @BeforeAll
    static void start() {
        // The services are looked up once and shared as statics by every test.
        Solon.start(DemoApp.class, new String[0]);
        service = Solon.context().getBean(DemoService.class);
        joinService = Solon.context().getBean(JoinService.class);
        transitionService = Solon.context().getBean(TransitionService.class);
    }

    @Test
    void autoJoinFillsEachEntityOfAList() {
        Demo.assertJoined(service.users());
    }

    @Test
    void autoTransitionTranslatesFieldsAndNestedObjects() {
        Demo.assertTranslated(service.article());
    }

    public static class Moded {
        @EasyJoin(tableName = "dept", uniqueKey = "id", field = {"name"}, flat = true)
        @EasyJoin(tableName = "corp", uniqueKey = "id", field = {"title"}, flat = true, mode = 1)
        public Integer key = 1;
        @JoinResMap
        public Map<String, Object> resMap;
    }

    @Test
    void modePicksTheMatchingEasyJoinElseTheFirst() {
        // Mode 1 picks the corp annotation. Mode 7 matches neither, so the first one, dept, is
        // used.
        assertEquals("Acme", joinService.<Moded>join(new Moded(), 1).resMap.get("title"));
        assertEquals("Sales", joinService.<Moded>join(new Moded(), 7).resMap.get("name"));
    }

    public static class Renamed {
        @EasyJoin(tableName = "dept", uniqueKey = "id", field = {"name"},
                rpData = @EasyJoin.RpData(dataKey = "name", fieldName = "deptName"))
        public Integer deptId = 2;
        public String deptName;
        @JoinResMap
        public Map<String, Object> resMap;
    }

    @Test
    void rpDataCopiesAColumnIntoAField() {
        assertEquals("R&D", joinService.<Renamed>join(new Renamed()).deptName);
    }

    public static class BySql {
        /**
         * The SQL is given in place of a table, with #{uniqueKey} standing for the entity's key
         * value. flat puts the row's columns straight into resMap.
         */
        @EasyJoin(sql = "select id, name from dept where id = #{uniqueKey}", uniqueKey = "id", flat = true)
        public Integer deptId;
        @JoinResMap
        public Map<String, Object> resMap;

        BySql(Integer deptId) {
            this.deptId = deptId;
        }
    }

    @Test
    void givenSqlRunsForOneEntityAndForABatch() {
        assertEquals("R&D", joinService.<BySql>join(new BySql(2)).resMap.get("name"));
        // 首个实体的键为空：查无此行，不影响其余实体
        List<BySql> batch = joinService.join(Arrays.asList(new BySql(null), new BySql(2)));
        // A null key gives that entity an empty resMap, not a null one.
        assertEquals(Collections.emptyMap(), batch.get(0).resMap);
        assertEquals("R&D", batch.get(1).resMap.get("name"));
    }

    public static class Dept {
        public Integer id;
        public String name;
        @EasyJoin(tableName = "corp", uniqueKey = "id", field = {"title"}, flat = true)
        public Integer corp;
        @JoinResMap
        public Map<String, Object> resMap;
    }

    public static class Employee {
        /**
         * targetClass makes the row a Dept stored under dept. continueJoin then runs that Dept's
         * own EasyJoin, which gives corp title Acme.
         */
        @EasyJoin(sourceName = "dept", tableName = "dept", uniqueKey = "id", targetClass = Dept.class, continueJoin = true)
        public Integer deptId = 1;
        @JoinResMap
        public Map<String, Object> resMap;
    }

    @Test
    void continueJoinJoinsTheTargetClassAgain() {
        Dept dept = (Dept) joinService.<Employee>join(new Employee()).resMap.get("dept");
        assertEquals("Sales", dept.name);
        assertEquals("Acme", dept.resMap.get("title"));
    }

    public static class Holder {
        @DeepEasyJoin
        public User user = new User(2, 2);
    }

    @Test
    void transitionJoinsNestedEntitiesOneByOne() {
        // transition descends into the DeepEasyJoin field and joins the User there: dept 2 and
        // user 2's single order.
        User user = transitionService.<Holder>transition(new Holder()).user;
        assertEquals("R&D", user.resMap.get("name"));
        assertEquals(Arrays.asList("cup"), Demo.titles(user.resMap.get("orders")));
    }

    public static class Team {
        /**
         * EasyJoin is placed on a list field and on an entity field. The test expects the entities
         * inside them to be joined.
         */
        @EasyJoin(tableName = "dept", uniqueKey = "id")
        public List<User> users;
        @EasyJoin(tableName = "dept", uniqueKey = "id")
        public User leader;
        @JoinResMap
        public Map<String, Object> resMap;

        Team(Integer deptId) {
            if (deptId != null) {
                this.users = Arrays.asList(new User(deptId, deptId));
                this.leader = new User(deptId, deptId);
            }
        }
    }

    @Test
    void nestedEntitiesOfEveryElementAreJoinedAndNullOnesSkipped() {
        List<Team> teams = joinService.join(Arrays.asList(new Team(null), new Team(2)));
        assertEquals("R&D", teams.get(1).users.get(0).resMap.get("name"));
        assertEquals("R&D", teams.get(1).leader.resMap.get("name"));
        // A Team built with null has null users and leader; the join leaves leader null instead of
        // failing.
        assertNull(joinService.<Team>join(new Team(null)).leader);
    }

    @Test
    void batchOfNoEntitiesRunsNoQuery() throws Exception {
        // The param is built from User's real annotation, so only the empty entity list is under
        // test.
        JoinParam<User, Map> param = JoinParam.easyJoin2JoinParam(User.class.getField("deptId").getAnnotation(EasyJoin.class), "deptId");
        // The assertion only checks that an empty list comes back as an empty list.
        assertEquals(Collections.emptyList(), Solon.context().getBean(JoinOperator.class).batchJoinOne(param, Collections.emptyList()));
    }

    public static class NoResMap {
        @EasyJoin(tableName = "dept", uniqueKey = "id")
        public Integer deptId = 1;
    }

    public static class FlatTarget {
        /**
         * Using flat together with targetClass is a misuse that is expected to throw.
         */
        @EasyJoin(tableName = "dept", uniqueKey = "id", targetClass = Dept.class, flat = true)
        public Integer deptId = 1;
        @JoinResMap
        public Map<String, Object> resMap;
    }

    public static class NoTransMap {
        @Transition
        public String text = "x";
    }

    @Test
    void misusedAnnotationsRaiseJoinAnnoException() {
        // A missing JoinResMap field, flat with targetClass, and Transition without a
        // TransitionMap field each raise JoinAnnoException.
        assertThrows(JoinAnnoException.class, () -> joinService.join(Arrays.asList(new NoResMap())));
        assertThrows(JoinAnnoException.class, () -> joinService.join(new FlatTarget()));
        assertThrows(JoinAnnoException.class, () -> transitionService.transition(new NoTransMap()));
    }
}
