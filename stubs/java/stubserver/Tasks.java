/*
 * Part of the replacement of the server for local runs and tests (see StubServer): processes
 * (deploys) and their user tasks, process tokens, task instances and their forms, the filings and
 * files of a token, and what the synchronisation pulls.
 */
package stubserver;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class Tasks {

    private Tasks() {
    }

    static void register(StubServer s) {
        s.fn("obtain_processes_user", r -> {
            JSONArray models = new JSONArray();
            for (JSONObject p : s.processes) models.put(new JSONObject().put("d_id", p.getLong("id")).put("d_name", p.optString("name")));
            return StubServer.ok().put("array_models", models);
        });
        // starts a process instance (its token) with its first user task assigned to the user
        s.fn("initiate_process_by_form_id", r -> {
            JSONObject p = StubServer.byId(s.processes, r.n("deployId"));
            if (p == null || StubServer.byId(s.users, r.n("userId")) == null) return StubServer.fail("Proceso o usuario desconocido");
            JSONObject token = new JSONObject().put("id", s.nextId()).put("process", p.getLong("id")).put("user", r.n("userId"))
                    .put("globals", new JSONObject());
            s.tokens.add(token);
            JSONObject instance = start(s, token, p.getJSONArray("tasks").getJSONObject(0));
            return StubServer.ok().put("processData", new JSONObject().put("id", instance.getLong("id"))
                    .put("token", new JSONObject().put("id", token.getLong("id"))));
        });
        // the user's tasks that have instances passing the filters (token_id, task_instance_id,
        // search_data, include_task_finished), with their process
        s.fn("obtain_task_user", r -> {
            JSONArray tasks = new JSONArray();
            StringBuilder ids = new StringBuilder();
            for (JSONObject p : s.processes) {
                JSONArray list = p.getJSONArray("tasks");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject t = list.getJSONObject(i);
                    int count = 0, overdue = 0;
                    for (JSONObject instance : s.instances) {
                        if (instance.getLong("task") != t.getLong("id") || !matches(s, instance, r, "include_task_finished")) continue;
                        count++;
                        boolean late = instance.optString("expire").compareTo(StubServer.today(0)) < 0;
                        if (late && instance.optInt("state") != StubServer.FINISHED) overdue++;
                    }
                    if (count == 0) continue;
                    ids.append(ids.length() > 0 ? "," : "").append(t.getLong("id"));
                    tasks.put(new JSONObject().put("id_task", t.getLong("id")).put("name_task", t.optString("name"))
                            .put("overdue_task", String.valueOf(overdue)).put("order_task", String.valueOf(i + 1))
                            .put("versioning_task_info", "1").put("deploy", new JSONObject().put("id_deploy", p.getLong("id"))
                                    .put("name_deploy", p.optString("name"))));
                }
            }
            return StubServer.ok().put("array_tasks_user", tasks).put("tasksIdsByResponsibles", ids.toString())
                    .put("tasksIdsByRoles", "").put("tasksIdsWithGlobalsByResponsibles", "").put("tasksIdsWithGlobalsByRoles", "");
        });
        s.fn("obtain_task_instances", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject instance : s.instances) {
                if (instance.getLong("task") == r.n("selected_task_id") && matches(s, instance, r, "include")) list.put(row(s, instance));
            }
            return StubServer.ok().put("array_tasks_instances", list);
        });
        s.fn("get_task_form", r -> {
            JSONObject t = task(s, r.n("taskId"));
            return t == null ? StubServer.fail("Tarea desconocida") : StubServer.copy(s.forms.get(t.getLong("form"))).put("valid", true);
        });
        // a saved instance: an entry for every input variable; else the process values (globals) known, if any
        s.fn("load_data_task_form", r -> {
            JSONObject instance = StubServer.byId(s.instances, r.n("user_task_instance_id"));
            if (instance == null) return StubServer.fail("Instancia de tarea desconocida");
            boolean saved = instance.optBoolean("saved");
            JSONArray entries = entries(s, instance, saved);
            return StubServer.ok().put("valid", saved || entries.length() > 0).put("array_data_task_form", entries);
        });
        // variables are merged by id (dataSource 0, the instance) or globalId (dataSource 1, the
        // token); finish_task=true finishes the instance and starts the process's next user task
        s.fn("save_or_update_data_task_form", r -> {
            JSONObject instance = StubServer.byId(s.instances, r.n("user_task_instance_id"));
            if (instance == null || instance.getLong("user") != r.n("user_id")) return StubServer.fail("Instancia de tarea desconocida");
            if (instance.optInt("state") == StubServer.FINISHED) return StubServer.fail("La tarea ya se encuentra finalizada");
            JSONObject token = StubServer.byId(s.tokens, instance.getLong("token"));
            JSONArray sent = new JSONArray(r.p("variables").isEmpty() ? "[]" : r.p("variables"));
            for (int i = 0; i < sent.length(); i++) {
                JSONObject v = sent.getJSONObject(i);
                String data = v.optInt("dataType") == 5 ? v.optString("data").replace("%23", "#") : v.optString("data");
                if (v.optInt("dataSource") == 1) token.getJSONObject("globals").put(v.optString("globalId"), data);
                else instance.getJSONObject("values").put(v.optString("id"), data);
            }
            instance.put("saved", true).put("state", Math.max(2, instance.optInt("state")));
            JSONObject answer = StubServer.ok();
            if (!r.p("inquiry").isEmpty()) answer.put("messageInquiry", inquiry(s, instance, new JSONObject(r.p("inquiry"))));
            if (r.p("finish_task").equals("true")) {
                instance.put("state", StubServer.FINISHED);
                JSONArray list = StubServer.byId(s.processes, instance.getLong("process")).getJSONArray("tasks");
                for (int i = 0; i + 1 < list.length(); i++) {
                    if (list.getJSONObject(i).getLong("id") == instance.getLong("task")) start(s, token, list.getJSONObject(i + 1));
                }
            }
            return answer;
        });
        s.fn("obtain_filings_task_by_token", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject f : Filings.live(s)) {
                if (f.optLong("token") == r.n("tokenId")) list.put(Filings.index(s, f));
            }
            return StubServer.ok().put("array_filings_task_by_token", list);
        });
        // the documents of the token's filings, and the message of the token's current task (URL-encoded)
        s.fn("obtain_task_files_by_token", r -> {
            long token = r.n("tokenId");
            JSONArray list = new JSONArray();
            for (JSONObject d : s.documents) {
                JSONObject f = StubServer.byId(s.filings, d.optLong("filing"));
                boolean ofToken = f != null && (f.optLong("token") == token || d.optLong("token") == token);
                if (token > 0 && ofToken && f.optInt("state") != StubServer.ANNULLED) {
                    list.put(new JSONObject().put("id", d.getLong("id")).put("name", d.optString("name"))
                            .put("filing_number_id", f.getLong("id")).put("type", d.optString("type"))
                            .put("path", d.optString("path")).put("token_id", token));
                }
            }
            String message = "";
            for (JSONObject instance : s.instances) {
                if (instance.getLong("token") == token && instance.optInt("state") != StubServer.FINISHED) {
                    message = task(s, instance.getLong("task")).optString("message");
                }
            }
            return StubServer.ok().put("array_task_file_by_token", list).put("message", URLEncoder.encode(message, "UTF-8"));
        });
        // the synchronisation: the user's active instances with their form and values
        s.fn("obtain_active_task_instances_by_user", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject instance : s.instances) {
                if (instance.getLong("user") != r.n("userId") || instance.optInt("state") == StubServer.FINISHED) continue;
                boolean saved = instance.optBoolean("saved");
                JSONObject t = task(s, instance.getLong("task"));
                list.put(new JSONObject().put("id", instance.getLong("id")).put("task_id", t.getLong("id"))
                        .put("token_id", instance.getLong("token")).put("deploy_id", instance.getLong("process"))
                        .put("state", instance.optInt("state")).put("expire_date", instance.optString("expire"))
                        .put("task_instance_data_str", describe(s, instance))
                        .put("form", StubServer.copy(s.forms.get(t.getLong("form"))).put("valid", true))
                        .put("form_data", StubServer.ok().put("valid", saved).put("array_data_task_form", entries(s, instance, saved))));
            }
            return StubServer.ok().put("array_active_task_instances_by_user", list);
        });
        // task_token_ids: "[7, 9]"; the filings of those tokens with their form, values and documents
        s.fn("obtain_filings_by_token", r -> {
            Set<Long> ids = new HashSet<Long>();
            Matcher m = Pattern.compile("\\d+").matcher(r.p("task_token_ids"));
            while (m.find()) ids.add(Long.parseLong(m.group()));
            JSONArray list = new JSONArray();
            for (JSONObject f : Filings.live(s)) {
                if (!ids.contains(f.optLong("token"))) continue;
                JSONObject form = Forms.formOf(s, f);
                list.put(Filings.index(s, f).put("form_id", form == null ? 0 : form.getLong("id"))
                        .put("form", form == null ? "{}" : StubServer.copy(form).put("valid", true).toString())
                        .put("form_data", StubServer.ok().put("data", Forms.data(s, f)).toString())
                        .put("documents", StubServer.ok().put("array_images_filing", Filings.images(s, f))));
            }
            return StubServer.ok().put("array_filings_by_token", list);
        });
    }

    static JSONObject task(StubServer s, long id) throws Exception {
        for (JSONObject p : s.processes) {
            JSONArray list = p.getJSONArray("tasks");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getLong("id") == id) return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** A new instance of the task in the token, assigned to the token's user. */
    private static JSONObject start(StubServer s, JSONObject token, JSONObject t) throws Exception {
        JSONObject instance = new JSONObject().put("id", s.nextId()).put("task", t.getLong("id")).put("token", token.getLong("id"))
                .put("process", token.getLong("process")).put("user", token.getLong("user")).put("state", 1)
                .put("expire", StubServer.today(7)).put("values", new JSONObject()).put("saved", false);
        s.instances.add(instance);
        return instance;
    }

    /** The filters of obtain_task_user and obtain_task_instances. */
    private static boolean matches(StubServer s, JSONObject instance, StubServer.Req r, String includeKey) throws Exception {
        String token = r.p("token_id"), id = r.p("task_instance_id"), text = r.p("search_data").toLowerCase();
        return instance.getLong("user") == r.n("userId")
                && (token.isEmpty() || StubServer.num(token) == instance.getLong("token"))
                && (id.isEmpty() || StubServer.num(id) == instance.getLong("id"))
                && (instance.optInt("state") != StubServer.FINISHED || r.p(includeKey).equals("1"))
                && (text.isEmpty() || (describe(s, instance) + " " + instance.getJSONObject("values")).toLowerCase().contains(text));
    }

    /** The text shown for an instance: its process, token and the process values. */
    private static String describe(StubServer s, JSONObject instance) throws Exception {
        StringBuilder text = new StringBuilder(StubServer.byId(s.processes, instance.getLong("process")).optString("name"))
                .append(" ").append(instance.getLong("token"));
        JSONObject globals = StubServer.byId(s.tokens, instance.getLong("token")).getJSONObject("globals");
        JSONArray names = globals.names();
        for (int i = 0; names != null && i < names.length(); i++) text.append(" ").append(globals.optString(names.getString(i)));
        return text.toString();
    }

    private static JSONObject row(StubServer s, JSONObject instance) throws Exception {
        JSONObject t = task(s, instance.getLong("task"));
        JSONObject user = StubServer.byId(s.users, instance.getLong("user"));
        return new JSONObject().put("ProcessStatus", String.valueOf(instance.optInt("state"))).put("TaskId", t.getLong("id"))
                .put("ProcessNumber", instance.getLong("token"))
                .put("TaskFormId", instance.optBoolean("saved") ? t.getLong("form") : 0)
                .put("TaskInstanceId", instance.getLong("id")).put("TaskResponsible", user.optString("name"))
                .put("TaskExpireDate", instance.optString("expire")).put("TokenId", instance.getLong("token"))
                .put("TaskInstanceData", describe(s, instance)).put("DeployId", instance.getLong("process"));
    }

    /**
     * The values of the instance's form: with all, an entry for every input variable (unsaved ones
     * blank); without, only the process values (dataSource 1) the token already holds.
     */
    private static JSONArray entries(StubServer s, JSONObject instance, boolean all) throws Exception {
        JSONArray entries = new JSONArray();
        JSONObject globals = StubServer.byId(s.tokens, instance.getLong("token")).getJSONObject("globals");
        JSONObject form = s.forms.get(task(s, instance.getLong("task")).getLong("form"));
        for (JSONObject v : Forms.variables(form)) {
            boolean global = v.optInt("dataSource") == 1;
            String key = global ? v.optString("globalId") : v.optString("id");
            JSONObject store = global ? globals : instance.getJSONObject("values");
            if (v.optInt("dataType") == 1 || !(all || (global && store.has(key)))) continue;
            entries.put(new JSONObject().put("dataSource", v.optInt("dataSource")).put("id", v.getLong("id"))
                    .put("globalId", v.optLong("globalId")).put("name", v.optString("name"))
                    .put("data", store.has(key) ? store.optString(key) : Forms.blank(v)).put("idVariableInTable", 0));
        }
        return entries;
    }

    /** The form's inquiry run over the instance's values: its output, or a message when no row matches. */
    private static String inquiry(StubServer s, JSONObject instance, JSONObject inquiry) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        JSONArray entries = entries(s, instance, true);
        for (int i = 0; i < entries.length(); i++) {
            values.put(entries.getJSONObject(i).optString("name"), entries.getJSONObject(i).optString("data"));
        }
        JSONObject row = Forms.lookup(s, inquiry, values);
        return row == null ? "Sin resultados para la consulta" : row.optString(inquiry.optString("output"));
    }
}
