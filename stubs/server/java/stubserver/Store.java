// Stand-in for the product's backend: the in-memory store of the stand-in server, written from the app's
// callers. It holds the seed (stubserver/seed.json) as plain fastjson objects and offers the lookups that
// the handlers in BackendStandIn share. Access it only while holding its lock (synchronized on the store).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Store {

    /** 全部数据(种子文件的根对象) */
    public final JSONObject data;

    Store(String seedText, String baseUrl) {
        String text = seedText.trim();
        if (text.startsWith("/*")) {
            text = text.substring(text.indexOf("*/") + 2);
        }
        text = text.replace("${files}", baseUrl + "/files").replace("${base}", baseUrl);
        data = JSON.parseObject(text);
        relativeTimes(data, now());
    }

    /** 把种子里的相对天数换成秒级时间 */
    private static void relativeTimes(Object node, long now) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (o.containsKey("daysAgo")) {
                o.put("createTime", now - o.getLongValue("daysAgo") * 86400L);
                o.remove("daysAgo");
            }
            if (o.containsKey("endDays")) {
                o.put("endTime", now + o.getLongValue("endDays") * 86400L);
                o.remove("endDays");
            }
            if (o.containsKey("deadlineDays")) {
                o.put("deadline", now + o.getLongValue("deadlineDays") * 86400L);
                o.remove("deadlineDays");
            }
            for (Object v : o.values()) {
                relativeTimes(v, now);
            }
        } else if (node instanceof JSONArray) {
            for (Object v : (JSONArray) node) {
                relativeTimes(v, now);
            }
        }
    }

    public long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public int nextId() {
        int id = data.getIntValue("nextId");
        data.put("nextId", id + 1);
        return id;
    }

    /** 顶层列表,没有时新建 */
    public JSONArray list(String name) {
        return list(data, name);
    }

    public static JSONArray list(JSONObject o, String name) {
        JSONArray a = o.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            o.put(name, a);
        }
        return a;
    }

    public JSONObject map(String name) {
        JSONObject o = data.getJSONObject(name);
        if (o == null) {
            o = new JSONObject();
            data.put(name, o);
        }
        return o;
    }

    public static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                out.add(a.getJSONObject(i));
            }
        }
        return out;
    }

    public List<JSONObject> all(String name) {
        return objects(list(name));
    }

    /** 列表中第一个 key 等于 value 的对象 */
    public JSONObject find(String name, String key, Object value) {
        return findIn(list(name), key, value);
    }

    public static JSONObject findIn(JSONArray list, String key, Object value) {
        for (JSONObject o : objects(list)) {
            Object v = o.get(key);
            if (v != null && String.valueOf(v).equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    public static boolean contains(JSONArray a, Object value) {
        if (a != null) {
            for (Object v : a) {
                if (String.valueOf(v).equals(String.valueOf(value))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeValue(JSONArray a, Object value) {
        for (int i = a.size() - 1; i >= 0; i--) {
            if (String.valueOf(a.get(i)).equals(String.valueOf(value))) {
                a.remove(i);
            }
        }
    }

    // ---------- 学生 ----------

    public JSONObject student(int studentID) {
        return find("students", "studentID", studentID);
    }

    public JSONObject studentByMobile(String mobile) {
        return mobile == null ? null : find("students", "mobile", mobile);
    }

    public JSONObject studentByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Integer id = map("sessions").getInteger(token);
        return id == null ? null : student(id);
    }

    public String studentName(int studentID) {
        JSONObject s = student(studentID);
        return s == null ? "" : s.getJSONObject("profile").getString("userName");
    }

    // ---------- 班级 ----------

    public JSONObject schoolClass(int schoolClassID) {
        return find("schoolClasses", "schoolClassID", schoolClassID);
    }

    public JSONObject schoolClassByCode(String code) {
        return code == null ? null : find("schoolClasses", "classCode", code.trim());
    }

    /** 学科班(classID)所在的行政班 */
    public JSONObject schoolClassOf(int classID) {
        for (JSONObject sc : all("schoolClasses")) {
            for (JSONObject subj : objects(sc.getJSONArray("subjects"))) {
                if (subj.getIntValue("classID") == classID) {
                    return sc;
                }
            }
        }
        return null;
    }

    public JSONObject subjectOfClass(int classID) {
        JSONObject sc = schoolClassOf(classID);
        return sc == null ? null : findIn(sc.getJSONArray("subjects"), "classID", classID);
    }

    public String subjectName(int subjectID) {
        JSONObject s = find("subjectList", "subjectID", subjectID);
        return s == null ? "" : s.getString("subjectName");
    }

    public String gradeName(int gradeID) {
        JSONObject g = find("gradeList", "gradeID", gradeID);
        return g == null ? "" : g.getString("gradeName");
    }

    /** 学生所在的全部学科班 ID */
    public List<Integer> classIDs(JSONObject student) {
        List<Integer> ids = new ArrayList<>();
        for (Object scID : student.getJSONArray("schoolClassIDs")) {
            JSONObject sc = schoolClass(Integer.parseInt(String.valueOf(scID)));
            if (sc != null) {
                for (JSONObject subj : objects(sc.getJSONArray("subjects"))) {
                    ids.add(subj.getIntValue("classID"));
                }
            }
        }
        return ids;
    }

    /** 行政班的学生人数 */
    public int studentCount(int schoolClassID) {
        int n = 0;
        for (JSONObject s : all("students")) {
            if (contains(s.getJSONArray("schoolClassIDs"), schoolClassID)) {
                n++;
            }
        }
        return n;
    }

    /** 同一学科班的全部学生 */
    public List<JSONObject> classmates(int classID) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject sc = schoolClassOf(classID);
        if (sc != null) {
            for (JSONObject s : all("students")) {
                if (contains(s.getJSONArray("schoolClassIDs"), sc.getIntValue("schoolClassID"))) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    // ---------- 作业、测验、题目 ----------

    /** 作业或测验 */
    public JSONObject homework(int homeworkID) {
        JSONObject hw = find("homeworks", "homeworkID", homeworkID);
        return hw != null ? hw : find("exams", "homeworkID", homeworkID);
    }

    public boolean isExam(int homeworkID) {
        return find("exams", "homeworkID", homeworkID) != null;
    }

    public JSONObject question(int questionID) {
        JSONObject hw = homeworkOfQuestion(questionID);
        return hw != null ? findIn(hw.getJSONArray("questions"), "questionID", questionID)
                : find("practiceQuestions", "questionID", questionID);
    }

    /** 题目所在的作业或测验 */
    public JSONObject homeworkOfQuestion(int questionID) {
        for (String name : new String[]{"homeworks", "exams"}) {
            for (JSONObject hw : all(name)) {
                for (JSONObject q : objects(hw.getJSONArray("questions"))) {
                    if (q.getIntValue("questionID") == questionID) {
                        return hw;
                    }
                }
            }
        }
        return null;
    }

    /** 作业内题目的答题 ID(作业 ID * 100 + 题号) */
    public static int answerID(int homeworkID, int index) {
        return homeworkID * 100 + index + 1;
    }

    public JSONObject submission(int studentID, int homeworkID) {
        for (JSONObject s : all("submissions")) {
            if (s.getIntValue("studentID") == studentID && s.getIntValue("homeworkID") == homeworkID) {
                return s;
            }
        }
        return null;
    }

    public JSONObject examResult(JSONObject exam, int studentID) {
        return findIn(exam.getJSONArray("results"), "studentID", studentID);
    }

    public JSONObject wrongEntry(int studentID, int errorAnswerID) {
        for (JSONObject w : all("wrongbook")) {
            if (w.getIntValue("studentID") == studentID && w.getIntValue("errorAnswerID") == errorAnswerID) {
                return w;
            }
        }
        return null;
    }

    // ---------- 知识点 ----------

    public JSONObject knowledge(int knowledgeID) {
        return find("knowledges", "knowledgeID", knowledgeID);
    }

    public List<JSONObject> knowledgeChildren(int parentID) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject k : all("knowledges")) {
            if (k.getIntValue("parentID") == parentID) {
                out.add(k);
            }
        }
        return out;
    }

    /** 学生对末级知识点的掌握度记录,没有时为 null */
    public static JSONObject proficiency(JSONObject student, int knowledgeID) {
        return student.getJSONObject("proficiency").getJSONObject(String.valueOf(knowledgeID));
    }

    /** 掌握度:末级取记录,上级取下级的平均;没有记录为 -1 */
    public double proficiencyOf(JSONObject student, int knowledgeID, String field) {
        JSONObject rec = proficiency(student, knowledgeID);
        if (rec != null) {
            return rec.getDoubleValue(field);
        }
        double sum = 0;
        int n = 0;
        for (JSONObject child : knowledgeChildren(knowledgeID)) {
            double p = proficiencyOf(student, child.getIntValue("knowledgeID"), field);
            if (p >= 0) {
                sum += p;
                n++;
            }
        }
        return n == 0 ? -1 : Math.round(sum / n * 100) / 100.0;
    }

    /** 答题后更新掌握度:新值 = 0.7 * 旧值 + 0.3 * 本次正确率 */
    public void practised(JSONObject student, int knowledgeID, double rightRate) {
        JSONObject all = student.getJSONObject("proficiency");
        JSONObject rec = all.getJSONObject(String.valueOf(knowledgeID));
        if (rec == null) {
            rec = new JSONObject();
            rec.put("proficiency", rightRate);
            rec.put("proficiencyOld", 0);
            all.put(String.valueOf(knowledgeID), rec);
        } else {
            double old = rec.getDoubleValue("proficiency");
            rec.put("proficiencyOld", old);
            rec.put("proficiency", Math.round((0.7 * old + 0.3 * rightRate) * 100) / 100.0);
        }
        rec.put("updateTime", now());
    }

    /** 按正确答案判分(1 单选、7 判断、2 多选 "A|C");其他题型返回 null */
    public static Boolean mark(JSONObject question, String answer) {
        int type = question.getIntValue("questionType");
        String right = question.getString("rightAnswer");
        if (answer == null) {
            answer = "";
        }
        if (type == 1 || type == 7) {
            return answer.trim().equalsIgnoreCase(right);
        }
        if (type == 2) {
            String[] keys = right.split("\\|");
            if (answer.trim().length() != keys.length) {
                return false;
            }
            for (String key : keys) {
                if (!answer.toUpperCase().contains(key.toUpperCase())) {
                    return false;
                }
            }
            return true;
        }
        return null;
    }

    public static JSONObject copy(JSONObject o) {
        return new JSONObject(new java.util.LinkedHashMap<String, Object>((Map<String, Object>) o));
    }
}
