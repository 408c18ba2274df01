/*
 * Part of the replacement of the server for local runs and tests (see StubServer): the trees of
 * physical locations and document types, the searches of filings, a filing's data and documents,
 * creating filings, filing uploaded files as documents, and annulling filings.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Filings {

    private Filings() {
    }

    static void register(StubServer s) {
        s.fn("get_all_physical_location", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject l : s.locations) list.put(l);
            return StubServer.ok().put("array_physical_location", list);
        });
        s.fn("get_all_document_type", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject t : s.docTypes) list.put(t);
            return StubServer.ok().put("array_documental_type", list);
        });
        s.fn("get_all_document_index", r -> page(s, "array_document_index", live(s), r));
        s.fn("search_filling_by_location", r -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject f : live(s)) {
                if (f.optLong("location") == r.n("locationId")) found.add(f);
            }
            return page(s, "array_filing_by_location", found, r);
        });
        s.fn("search_filling_by_document_type", r -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject f : live(s)) {
                if (f.optLong("docType") == r.n("document_type_id")) found.add(f);
            }
            return page(s, "array_filing_by_type_document", found, r);
        });
        // words: "a, b" (the app turns each space into ",%20"); a filing matches when its index
        // values hold every word
        s.fn("indexes_filing_number_search", r -> {
            List<String> words = new ArrayList<String>();
            for (String w : r.p("words").toLowerCase().split("[,\\s]+")) {
                if (!w.isEmpty()) words.add(w);
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject f : live(s)) {
                String indexes = indexes(s, f).toLowerCase();
                boolean all = !words.isEmpty();
                for (String w : words) all &= indexes.contains(w);
                if (all) found.add(f);
            }
            return page(s, "array_filing_by_indexes", found, r);
        });
        s.fn("get_filling_data", r -> {
            JSONObject f = StubServer.byId(s.filings, r.n("filing_id"));
            return f == null ? StubServer.fail("Radicado desconocido") : data(s, f);
        });
        s.fn("get_filing_numbers_and_documents", r -> {
            JSONObject f = StubServer.byId(s.filings, r.n("filingId"));
            return f == null ? StubServer.fail("Radicado desconocido") : StubServer.ok().put("array_images_filing", images(s, f));
        });
        // parent_id is the text "null" for a root filing; token_instance_task_id binds it to a process token
        s.fn("save_document_index", r -> {
            JSONObject docType = StubServer.byId(s.docTypes, r.n("documentalTypeInstance_id"));
            JSONObject location = StubServer.byId(s.locations, r.n("physicalLocation_id"));
            long parent = r.n("parent_id");
            if (docType == null || location == null || (parent != 0 && StubServer.byId(s.filings, parent) == null)) {
                return StubServer.fail("Tipo documental, ubicacion o radicado padre desconocido");
            }
            long id = s.nextId();
            JSONObject f = new JSONObject().put("id", id).put("number", "RAD-" + id).put("name", docType.optString("name"))
                    .put("docType", docType.getLong("id")).put("location", location.getLong("id")).put("parent", parent)
                    .put("date", StubServer.today(0)).put("state", 0).put("token", Math.max(0, r.n("token_instance_task_id")))
                    .put("formId", 0).put("values", new JSONObject()).put("rows", new JSONObject());
            s.filings.add(f);
            return data(s, f).put("DocumentIndex", index(s, f).put("title", docType.optString("name")));
        });
        s.fn("anuled_filing_and_delete_file", r -> {
            JSONObject f = StubServer.byId(s.filings, r.n("filingId"));
            if (f == null) return StubServer.fail("Radicado desconocido");
            f.put("state", StubServer.ANNULLED);
            JSONObject d = StubServer.first(s.documents, "path", r.p("internalFileName"));
            if (d != null && d.optLong("filing") == f.getLong("id")) {
                s.documents.remove(d);
                s.remove(d.getString("path"));
            }
            return StubServer.ok();
        });
        // internal_name: the path UploadHandler answered; one document per stored path
        s.fn("filing_document", r -> {
            JSONObject f = StubServer.byId(s.filings, r.n("filing_id"));
            String path = r.p("internal_name");
            if (f == null || !s.files.containsKey(path)) return StubServer.fail("Radicado o archivo desconocido");
            JSONObject d = StubServer.first(s.documents, "path", path);
            String name = r.p("name").isEmpty() ? path.substring(path.lastIndexOf('\\') + 1) : r.p("name");
            if (d == null) d = s.document(f, path, name, "", 0, 0);
            d.put("filing", f.getLong("id")).put("name", name).put("type", r.p("type").isEmpty() ? StubServer.type(name) : r.p("type"))
                    .put("size", r.n("size") > 0 ? r.n("size") : s.files.get(path).length()).put("token", r.n("token_id"));
            return StubServer.ok();
        });
        // moves a file of the temporal area (UploadHandler functionality=temporal) into the filing
        s.fn("upload_document", r -> {
            JSONObject f = StubServer.byId(s.filings, r.n("filling_id"));
            if (f == null) f = StubServer.first(s.filings, "number", r.p("filing_number_id"));
            String temporal = r.p("path_file_uploaded");
            byte[] data = s.get(temporal);
            if (f == null || data == null) return StubServer.fail("Radicado o archivo temporal desconocido");
            String name = StubServer.clean(r.p("file_name").isEmpty() ? temporal.substring(temporal.lastIndexOf('/') + 1)
                    : r.p("file_name"));
            String path = s.save(name, data);
            s.remove(temporal);
            String type = r.p("file_type").isEmpty() ? StubServer.type(name) : r.p("file_type");
            s.document(f, path, name, type, data.length, f.optLong("token"));
            return StubServer.ok();
        });
    }

    /** The filings not annulled. */
    static List<JSONObject> live(StubServer s) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject f : s.filings) {
            if (f.optInt("state") != StubServer.ANNULLED) list.add(f);
        }
        return list;
    }

    /** One page (iDisplayStart, iDisplayLength; all without them) of the filings, as the searches answer them. */
    static JSONObject page(StubServer s, String key, List<JSONObject> found, StubServer.Req r) throws Exception {
        long start = r.n("iDisplayStart");
        long length = r.n("iDisplayLength") > 0 ? r.n("iDisplayLength") : found.size();
        JSONArray list = new JSONArray();
        for (long i = start; i < Math.min(found.size(), start + length); i++) list.put(index(s, found.get((int) i)));
        return StubServer.ok().put(key, list);
    }

    /** The index values of the filing: its stored values of the form variables marked "search". */
    static String indexes(StubServer s, JSONObject f) throws Exception {
        JSONObject form = Forms.formOf(s, f);
        StringBuilder text = new StringBuilder();
        for (JSONObject v : form == null ? new ArrayList<JSONObject>() : Forms.variables(form)) {
            String value = f.getJSONObject("values").optString(v.optString("id"));
            if (v.optBoolean("search") && v.optInt("dataType") != 1 && !value.isEmpty()) {
                text.append(text.length() > 0 ? ", " : "").append(value);
            }
        }
        return text.toString();
    }

    /** A filing as the searches and array_document_index give it (both spellings the callers read). */
    static JSONObject index(StubServer s, JSONObject f) throws Exception {
        JSONObject docType = StubServer.byId(s.docTypes, f.optLong("docType"));
        JSONObject location = StubServer.byId(s.locations, f.optLong("location"));
        return new JSONObject().put("id", f.getLong("id")).put("filing_name", f.optString("name"))
                .put("filing_number", f.optString("number")).put("filing_id_number", f.optString("number"))
                .put("filing_date", f.optString("date")).put("state", f.optInt("state")).put("indexes", indexes(s, f))
                .put("parent_id", f.optLong("parent")).put("fomr_document_id", f.optLong("formId"))
                .put("physicalLocation_id", f.optLong("location")).put("location_name", location == null ? "" : location.optString("name"))
                .put("documentalTypeInstance_id", f.optLong("docType")).put("doc_type_id", f.optLong("docType"))
                .put("doc_type_name", docType == null ? "" : docType.optString("name")).put("token_id", f.optLong("token"));
    }

    /** get_filling_data: the filing, and the tree of its family from the top filing down, with the documents. */
    static JSONObject data(StubServer s, JSONObject f) throws Exception {
        JSONObject top = f;
        while (StubServer.byId(s.filings, top.optLong("parent")) != null) top = StubServer.byId(s.filings, top.optLong("parent"));
        JSONArray tree = new JSONArray();
        tree(s, top, 0, tree);
        return StubServer.ok().put("array_document_index", index(s, f)).put("array_filings_and_documents", tree);
    }

    private static void tree(StubServer s, JSONObject f, long parentId, JSONArray tree) throws Exception {
        long id = f.getLong("id");
        JSONObject docType = StubServer.byId(s.docTypes, f.optLong("docType"));
        tree.put(new JSONObject().put("typeData", "filing").put("id", id).put("parentId", parentId)
                .put("documentalTypeName", docType == null ? "" : docType.optString("name"))
                .put("filingNumber", f.optString("number")).put("documentalTypeInstanceId", f.optLong("docType"))
                .put("filingFormId", f.optLong("formId")));
        for (JSONObject d : s.documents) {
            if (d.optLong("filing") == id) {
                tree.put(new JSONObject().put("typeData", "document").put("id", d.getLong("id")).put("parentId", id)
                        .put("documentName", d.optString("name")).put("documentType", d.optString("type"))
                        .put("documentPath", d.optString("path")));
            }
        }
        for (JSONObject child : live(s)) {
            if (child.optLong("parent") == id) tree(s, child, id, tree);
        }
    }

    /** The filing's documents as get_filing_numbers_and_documents lists them. */
    static JSONArray images(StubServer s, JSONObject f) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject d : s.documents) {
            if (d.optLong("filing") == f.getLong("id")) {
                list.put(new JSONObject().put("filing_image_name", d.optString("name"))
                        .put("filing_image_path", d.optString("path")).put("filing_image_type", d.optString("type")));
            }
        }
        return list;
    }
}
