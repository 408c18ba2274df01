/*
 * Static HTTP helpers that call a MobileServlet endpoint and choose the server operation through
 * the function query parameter. Most methods join IP, PORT and NAME into a base URL and append
 * query values. They send the request with HttpURLConnection, or as a form POST through Apache
 * HttpClient, then read the whole body, keep it in a shared static string and parse it as JSON.
 * Many then check the body's valid field and return a nested array or object, giving null or an
 * empty array on a non-200 status or valid false. Only httpPostExecuteInquiryPackage reads the
 * static IP, PORT, NAME and staticUserId, so their setters must run before it.
 */
package co.com.cyleno.android.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static and there is no instance state, so the class is used without constructing
 * it and all callers share the same response buffers and base URL parts.
 */
public class HttpHandler {
    // Ultimas respuestas en texto recibidas del servidor
    public static String stringData = "";
    /**
     * Raw body of the last 200 reply to httpGetTaskFilesByToken, kept apart from stringData so the
     * other calls never overwrite it.
     */
    public static String stringDataTaskFiles = "";
    /**
     * Message field of the last valid task-files reply. httpGetTaskFilesByToken resets it to empty
     * when the server answers valid false and leaves it unchanged on a non-200 status.
     */
    public static String stringTaskFileMessage = "";

    // Variables para guardar los valores dinamicos
    public static long dynamicTaskInstanceId;
    /**
     * Together with dynamicTaskInstanceId above, nothing in this class assigns it, so both stay 0
     * until set from outside; getDynamicValueOfVariable maps two property names onto these two
     * ids.
     */
    public static long dynamicTokenId;

    /**
     * Asked by httpPostExecuteInquiryPackage for the inquiry inputs, and then handed the server's
     * answer. It is created at class load and shared by every caller, so it is non-null unless
     * something reassigns the public field.
     */
    public static CompositeListener formVariables = new CompositeListener();

    /**
     * Callback contract for form variables keyed by name: three methods answer a request with
     * JSON, and OnNewValueForVariable delivers a result message for one variable. No other code in
     * this class refers to this type.
     */
    public interface OnValueChangedListener {
        JSONObject OnGetValueOfVariable(String nameVar);
        JSONObject OnExecuteInquiry(String descriptionInquiry);
        JSONObject OnGetInquiryOfVariable(String variableName, int indexInquiryPackag);
        void OnNewValueForVariable(String nameVar, String messageResult);
    }

    /**
     * Base URL parts read only by httpPostExecuteInquiryPackage; every other request method takes
     * its own IP, PORT and NAME parameters, which shadow these. The parts are joined with no
     * separator, so the port colon and the slashes must be inside the values. All are empty until
     * the setters run.
     */
    private static String IP="";
    private static String PORT="";
    private static String NAME="";
    /**
     * Sent as the userId form field by httpPostExecuteInquiryPackage; stays empty until
     * setStaticUserId is called.
     */
    private static String staticUserId="";

    /**
     * The parameter has the same name as the field, so the class-qualified name is what makes this
     * write the static field. Like the other three setters, it only affects later
     * httpPostExecuteInquiryPackage calls.
     */
    public static void setIP(String IP) {
        HttpHandler.IP = IP;
    }

    public static void setPORT(String PORT) {
        HttpHandler.PORT = PORT;
    }

    public static void setNAME(String NAME) {
        HttpHandler.NAME = NAME;
    }

    public static void setStaticUserId(String staticUserId) {
        HttpHandler.staticUserId = staticUserId;
    }

    /**
     * Logs in with a GET whose query carries the user name and the Base64 form of the password,
     * returning the whole parsed reply. It returns null on a non-200 status, and also on any
     * exception thrown inside the try, which is printed rather than rethrown. The password bytes
     * are taken as UTF-8 before encoding, so non-ASCII characters keep their multi-byte form.
     */
    public static JSONObject httpGetLogin(String user, String pass, String IP,
                                          String PORT, String NAME) throws Exception{
        JSONObject devuelve = null;
        HttpURLConnection conexion = null;
        // Base64.DEFAULT wraps long output and ends it with a line break, and padding can add =
        // signs; URLEncoder below turns these into %0A and %3D, and the server gets them back when
        // it decodes the query. For example, the four bytes of a four-character ASCII password
        // give eight Base64 characters ending in ==.
        String encodedPass = Base64.encodeToString(pass.getBytes("UTF-8"), Base64.DEFAULT);

        // Both values are percent-encoded as UTF-8, where a space becomes + and @ becomes %40. The
        // URL is built outside the try, so a malformed base URL throws to the caller instead of
        // yielding null.
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=login&user="+URLEncoder.encode(user, "UTF-8")
                +"&pass="+URLEncoder.encode(encodedPass, "UTF-8"));
        try {
            conexion = (HttpURLConnection) url.openConnection();
            // getResponseCode is what sends the request and waits for the status; any code other
            // than 200 skips the body and leaves the result null.
            if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                String line = "";
                StringBuilder response = new StringBuilder();
                // readLine strips line terminators, so a newline is appended after each line: a
                // body with lines a and b comes back as a, newline, b, newline. The extra
                // whitespace does not affect JSON parsing.
                while ((line = data.readLine()) != null) {
                    response.append(line).append("\n");
                }
                // Stored before parsing, so getStringData shows the raw text even when the next
                // lines throw on a body that is not a JSON object.
                stringData = response.toString();
                JSONTokener parseadorJSON = new JSONTokener(response.toString());
                // The JSONObject constructor throws JSONException when the body is not an object,
                // and the catch below turns that into a null result.
                JSONObject dataJSON = new JSONObject(parseadorJSON);
                devuelve = dataJSON;
            }else{

                devuelve = null;

            }
            conexion.disconnect();
        } catch (Exception e) {
            // Any failure from connecting through parsing ends here, so the method returns null
            // instead of throwing, despite its throws clause.
            e.printStackTrace();
            conexion.disconnect();
        }
        return devuelve;
    }


    /**
     * Asks the server to send a password reminder for an email address and returns the whole
     * parsed reply, or null on a non-200 status. Unlike login there is no try, so network and JSON
     * errors reach the caller. The 10000 ms connect timeout means an unreachable server raises
     * SocketTimeoutException after ten seconds.
     */
    public static JSONObject httpGetRememberPassword(String email, String IP,
                                                     String PORT, String NAME) throws Exception{
        JSONObject devuelve = null;

        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=remember_password&email="+URLEncoder.encode(email, "UTF-8"));
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            devuelve = dataJSON;
        }else{

            devuelve = null;

        }
        conexion.disconnect();
        return devuelve;
    }


    /**
     * Fetches the physical locations. It returns the array_physical_location array, or null on a
     * non-200 status or when valid is false. A reply missing the valid or array key makes org.json
     * throw JSONException to the caller.
     */
    public static JSONArray httpGetLocations(long tenantId, long userId, String token,
                                             String IP, String PORT, String NAME)throws Exception{
        JSONArray devuelve = null;
        // tenantId and userId are longs and print as plain digits. token is appended as it is, so
        // it must not contain characters such as & or # that would split or cut the query.
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=get_all_physical_location&tenantId="+
                tenantId+"&userId="+userId+"&token="+token);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            // valid is compared as text: only the exact string false counts as failure, and any
            // other value goes on to read the array.
            if(dataJSON.getString("valid").equals("false")){
                return null;
            }else {
                devuelve = dataJSON.getJSONArray("array_physical_location");
            }
        }else{
            devuelve = null;
        }
        conexion.disconnect();
        return devuelve;
    }

    /**
     * Same request shape and checks as httpGetLocations, but with the get_all_document_type
     * function, and the list comes from array_documental_type.
     */
    public static JSONArray httpGetDocumentType(long tenantId, long userId, String token,
                                                String IP, String PORT, String NAME)throws Exception{
        JSONArray devuelve = null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=get_all_document_type&tenantId="+
                tenantId+"&userId="+userId+"&token="+token);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                return null;
            }else {
                devuelve = dataJSON.getJSONArray("array_documental_type");
            }
        }else{

            devuelve = null;

        }
        conexion.disconnect();
        return devuelve;
    }


    /**
     * Lists document indexes through get_all_document_index and returns array_document_index, or
     * null on a non-200 status or valid false. It does not copy the body into stringData, so
     * afterwards getStringData still returns the previous call's text.
     */
    public static JSONArray httpGetAllFillings(long tenantId, long userId, String token,
                                               String IP, String PORT, String NAME)throws Exception{
        JSONArray devuelve = null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=get_all_document_index&tenantId="+
                tenantId+"&userId="+userId+"&token="+token);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                return null;
            }else {
                devuelve = dataJSON.getJSONArray("array_document_index");
            }
        }else{
            devuelve = null;
        }
        conexion.disconnect();
        return devuelve;
    }

    /**
     * Searches filings in one location a page at a time. DisplayStart and DisplayLength go out
     * unchanged as iDisplayStart and iDisplayLength: a start of 20 and a length of 10 give
     * iDisplayStart=20&iDisplayLength=10. Returns array_filing_by_location, or null when the
     * status is not 200 or valid is false.
     */
    public static JSONArray httpGetFillingsByLocation(long tenantId, long userId, String token, long idLocation,
                                                      String IP, String PORT, String NAME,long DisplayStart,long DisplayLength)throws Exception{
        JSONArray devuelve=null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=search_filling_by_location"+
                "&tenantId=" + tenantId + "&userId=" + userId + "&locationId=" + idLocation +
                "&iDisplayStart="+DisplayStart +"&iDisplayLength="+DisplayLength+ "&token=" + token);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);

        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                devuelve = null;
            }else {
                devuelve=dataJSON.getJSONArray("array_filing_by_location");
                conexion.disconnect();
            }
        }
        return devuelve;
    }

    /**
     * Works like httpGetFillingsByLocation but is keyed by document_type_id, with nodeType fixed
     * to SubNode in every request; the list comes from array_filing_by_type_document.
     */
    public static JSONArray httpGetFillingsByDocumentType(long tenantId, long userId, String token, long idDocumentType,
                                                          String IP, String PORT, String NAME,long DisplayStart,long DisplayLength)throws Exception{
        JSONArray devuelve=null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=search_filling_by_document_type" +
                "&tenantId=" + tenantId + "&userId=" + userId + "&document_type_id=" + idDocumentType +"&nodeType=SubNode"
                +"&iDisplayStart="+DisplayStart +"&iDisplayLength="+DisplayLength+ "&token=" + token);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);

        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                devuelve = null;
            }else {
                devuelve=dataJSON.getJSONArray("array_filing_by_type_document");
                conexion.disconnect();
            }
        }
        return devuelve;
    }

    /**
     * Gets the numbers and documents of the filing given by filingId and returns
     * array_images_filing, or null on a non-200 status or valid false.
     */
    public static JSONArray httpGetFillingImages(long tenantId, long userId, String token,
                                                 long filingId,String IP, String PORT, String NAME)throws Exception{
        JSONArray devuelve=null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=get_filing_numbers_and_documents&tenantId="
                +tenantId+"&userId="+userId+"&filingId="+filingId+"&token="+token);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                devuelve = null;
            }else {
                devuelve=dataJSON.getJSONArray("array_images_filing");
                conexion.disconnect();
            }
        }
        return devuelve;
    }

    /**
     * Asks the server to save a document index for a documental type instance and physical
     * location, linked to a token instance task, and returns the DocumentIndex object from the
     * reply. It returns null on a non-200 status or valid false. initialize_process is always sent
     * as false.
     */
    public static JSONObject httpGetNewDocumentIndex(long tenantId, long userId, String token, String IP, String PORT,
                                                     String NAME, long physicalLocation_id,
                                                     long documentalTypeInstance_id, long parent,long idTokenInstanceTask )throws Exception{
        JSONObject devuelve=null;
        URL url = null;
        // A parent of 0 means no parent. Concatenating null writes the four letters null, so the
        // query carries parent_id=null, while any other value, for example 57, goes out as
        // parent_id=57. The two branches differ only in this field.
        if(parent==0){
            url = new URL(IP+PORT+NAME+"/MobileServlet?function=save_document_index"+"&userId="+userId+
                    "&token="+token+"&documentalTypeInstance_id="+documentalTypeInstance_id+"&physicalLocation_id="+physicalLocation_id+
                    "&parent_id="+null+
                    "&token_instance_task_id="+idTokenInstanceTask+
                    "&initialize_process=false");
        }else{
            url = new URL(IP+PORT+NAME+"/MobileServlet?function=save_document_index"+"&userId="+userId+
                    "&token="+token+"&documentalTypeInstance_id="+documentalTypeInstance_id+"&physicalLocation_id="+physicalLocation_id+
                    "&parent_id="+parent+
                    "&token_instance_task_id="+idTokenInstanceTask+
                    "&initialize_process=false");
        }
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                devuelve = null;
            }else {
                devuelve=dataJSON.getJSONObject("DocumentIndex");
                conexion.disconnect();
            }
        }
        return devuelve;
    }

    /**
     * Fetches the data of one filing; filingId is a String here and is appended without encoding.
     * On a 200 reply it returns the whole parsed object, unless valid is false; a non-200 status
     * also yields null.
     */
    public static JSONObject httpGetFillingData(long tenantId, long userId, String token, String filingId,
                                                String IP, String PORT, String NAME) throws Exception {
        JSONObject devuelve= null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=get_filling_data&tenantId="
                +tenantId+"&userId="+userId+"&filing_id="+filingId+"&token="+token);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                devuelve = null;
            }else {
                devuelve=dataJSON;
            }
            return devuelve;
        }
        conexion.disconnect();
        return devuelve;
    }


    /**
     * Searches filings by index words. words is percent-encoded, and then each + that URLEncoder
     * produced for a space becomes ,%20, so the server receives the words joined by a comma and a
     * space.
     */
    public static JSONArray httpGetFillingsByIndex(long tenantId, long userId, String token, String words,
                                                   String IP, String PORT, String NAME, long DisplayStart, long DisplayLength)throws Exception {
        JSONArray devuelve=null;
        // For example, red box encodes to red+box and goes out as red,%20box, which decodes to
        // red, box. A literal + in the input was already encoded as %2B, so the replacement does
        // not touch it.
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=indexes_filing_number_search"+
                "&token=" + token + "&userId=" + userId + "&words=" + URLEncoder.encode(words, "UTF-8").replace("+", ",%20")+
                "&iDisplayStart=" + DisplayStart+"&iDisplayLength=" + DisplayLength);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);

        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            // Unlike most of the neighbouring methods, the body is not stored in stringData.
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                devuelve = null;
            }else {
                devuelve=dataJSON.getJSONArray("array_filing_by_indexes");
                conexion.disconnect();
            }
        }
        return devuelve;
    }

    // This function is used for get all models users
    public static JSONObject httpGetModelsUser(long tenantId, long userId,String IP,
                                               String PORT, String NAME)throws Exception{
        // Returns the whole obtain_processes_user reply without checking valid. The result stays
        // null on a non-200 status, and exceptions inside the try are printed and swallowed, so
        // callers also see null in that case.
        JSONObject result=null;
        HttpURLConnection conexion = null;
        // The URL is built outside the try, so a malformed base URL throws to the caller rather
        // than returning null.
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=obtain_processes_user&userId="
                +userId+"&tenantId="+tenantId);

        try
        {
            conexion = (HttpURLConnection) url.openConnection();
            conexion.setConnectTimeout(10000);
            // There is no valid check, so a reply with valid false is still handed back and the
            // caller has to inspect it.
            if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                String line = "";
                StringBuilder response = new StringBuilder();
                while ((line = data.readLine()) != null) {
                    response.append(line).append("\n");
                }
                stringData = response.toString();
                JSONTokener parseadorJSON = new JSONTokener(response.toString());

                JSONObject dataJSON = new JSONObject(parseadorJSON);
                result= dataJSON;
                conexion.disconnect();
            }
        } catch (Exception e){
            e.printStackTrace();
            conexion.disconnect();
        }
        return result;
    }


    // This function is used for initiating a process from a deployed form
    public static JSONObject httpGetInitProcess(long userId,long deployId,String IP,
                                                String PORT, String NAME)throws Exception{
        // Starts a process for deployId through initiate_process_by_form_id and returns the raw
        // reply. Error handling matches httpGetModelsUser: failures inside the try come back as
        // null.
        JSONObject result=null;
        HttpURLConnection conexion = null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=initiate_process_by_form_id&userId="
                +userId+"&deployId="+deployId);

        try
        {
            conexion = (HttpURLConnection) url.openConnection();
            conexion.setConnectTimeout(10000);
            if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                String line = "";
                StringBuilder response = new StringBuilder();
                while ((line = data.readLine()) != null) {
                    response.append(line).append("\n");
                }
                stringData = response.toString();
                JSONTokener parseadorJSON = new JSONTokener(response.toString());

                JSONObject dataJSON = new JSONObject(parseadorJSON);
                result= dataJSON;
                conexion.disconnect();
            }
        } catch (Exception e){
            e.printStackTrace();
            conexion.disconnect();
        }
        return result;
    }

    // this function is used for get tasks assigned to a user
    public static JSONObject  httpGetTasksUser(long tenantId, long userId, String token, String IP,
                                               String PORT, String NAME,String tokenId,String taskInstanceId,
                                               String searchData,int includeTaskFinished)throws Exception{
        // Returns the obtain_task_user reply as it is. tokenId and taskInstanceId are Strings
        // appended without encoding. searchData is percent-encoded with + turned into %20, so open
        // items goes out as open%20items. includeTaskFinished is appended as a plain integer.
        JSONObject result=null;
        HttpURLConnection conexion = null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=obtain_task_user&token="+token+"&userId="
                +userId+"&tenantId="+tenantId+"&token_id="+tokenId+"&task_instance_id="+taskInstanceId+"&search_data="+URLEncoder.encode(searchData, "UTF-8").replace("+", "%20")+
                "&include_task_finished="+includeTaskFinished);

        try
        {
            conexion = (HttpURLConnection) url.openConnection();
            conexion.setConnectTimeout(10000);
            if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                String line = "";
                StringBuilder response = new StringBuilder();
                while ((line = data.readLine()) != null) {
                    response.append(line).append("\n");
                }
                stringData = response.toString();
                JSONTokener parseadorJSON = new JSONTokener(response.toString());

                JSONObject dataJSON = new JSONObject(parseadorJSON);
                result= dataJSON;
                conexion.disconnect();
            }
        } catch (Exception e){
            e.printStackTrace();
            conexion.disconnect();
        }
        return result;
    }


    /**
     * Posts the filters as an application/x-www-form-urlencoded body instead of a query string, so
     * long id lists and search text are encoded by UrlEncodedFormEntity. The status code is not
     * checked: whatever body comes back is parsed. The method returns array_tasks_instances, or
     * null when valid is false, and exceptions propagate.
     */
    public static JSONArray httpGetTaskInstances(long tenantId,long idUser,String sessionToken,long selectedTaskId,
                                                 String IP, String PORT, String NAME, long deployId,
                                                 String tasksIdsWithGlobalsByResponsibles,
                                                 String tasksIdsWithGlobalsByRoles,
                                                 String tasksIdsByResponsibles,
                                                 String tasksIdsByRoles,
                                                 String versionsTaskInfo,
                                                 int includeFinalizedTask, String tokenId,
                                                 String taskInstanceId,String searchData
    )throws Exception{

        JSONArray result=null;
        searchData.replaceAll(" ","%20");
        String urlStr = IP+PORT+NAME+"/MobileServlet?function=obtain_task_instances";
        // A new DefaultHttpClient is created for each call, so this request shares no cookies or
        // pooled connections with earlier ones.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urlStr);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("session_token", sessionToken));
        params.add(new BasicNameValuePair("userId", Long.toString(idUser)));
        params.add(new BasicNameValuePair("tenantId", Long.toString(tenantId)));
        params.add(new BasicNameValuePair("selected_task_id", Long.toString(selectedTaskId)));
        params.add(new BasicNameValuePair("selected_deploy_id",Long.toString(deployId)));
        // The form field names are what the server reads and do not follow one pattern, for
        // example task_id_with_global_responsibles next to tasks_id_with_globals_roles, so keep
        // them exact when editing.
        params.add(new BasicNameValuePair("task_id_with_global_responsibles",
                tasksIdsWithGlobalsByResponsibles));
        params.add(new BasicNameValuePair("tasks_id_responsibles",
                tasksIdsByResponsibles));
        params.add(new BasicNameValuePair("tasks_id_with_globals_roles",
                tasksIdsWithGlobalsByRoles));
        params.add(new BasicNameValuePair("tasks_id_roles",
                tasksIdsByRoles));
        params.add(new BasicNameValuePair("versioning_task_info",
                versionsTaskInfo));
        params.add(new BasicNameValuePair("include",
                String.valueOf(includeFinalizedTask)));
        params.add(new BasicNameValuePair("token_id",
                tokenId));
        params.add(new BasicNameValuePair("task_instance_id",
                taskInstanceId));
        params.add(new BasicNameValuePair("search_data",
                searchData));


        // UTF-8 is given explicitly, so accented search text is sent as UTF-8 bytes; for example,
        // é becomes %C3%A9.
        httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        HttpResponse resp = httpclient.execute(httppost);
        HttpEntity ent = resp.getEntity();
        // EntityUtils reads the whole body into memory, decoding it with the charset the response
        // declares.
        String text = EntityUtils.toString(ent);
        stringData = text;
        JSONTokener parseadorJSON = new JSONTokener(text);
        JSONObject dataJSON = new JSONObject(parseadorJSON);

        if(dataJSON.getString("valid").equals("false")){
            result = null;
        }else {
            // getJSONArray throws JSONException when the key is missing or is not an array, so
            // such a reply ends in an exception rather than null.
            result=dataJSON.getJSONArray("array_tasks_instances");

        }
        return result;
    }


    /**
     * Loads the form definition for a documental type instance and form id. It returns the whole
     * reply without a valid check, and null only on a non-200 status.
     */
    public static JSONObject httpGetDocumentForm(long tenantId, long userId, String token, String IP,
                             String PORT, String NAME, long documentTypeId,
                             long idFormDocument)throws Exception{
        JSONObject result=null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=get_form_document&token="+token+"&userId="
                        +userId+"&documental_type_instance_id="+documentTypeId+"&form_document_id="+idFormDocument+"&tenantId="+tenantId);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            result=dataJSON;
            conexion.disconnect();
        }
        return result;
    }


    /**
     * Loads the saved values of a document form for one filing. Like httpGetDocumentForm, it
     * returns the whole reply and never inspects valid.
     */
    public static JSONObject httpGetDataDocumentForm(long tenantId, long userId, String token, String IP,
                                                     String PORT, String NAME, long documentTypeId, long idFiling)throws Exception{
        JSONObject result=null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=load_data_form_document&token="+token+"&userId="
                +userId+"&documental_type_instance_id="+documentTypeId+"&filing_id="+idFiling+"&tenantId="+tenantId);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            result=dataJSON;
            conexion.disconnect();
        }

        return result;
    }

    /**
     * Sends the new and old form values as JSON arrays inside the query string and returns the
     * whole reply, or null on a non-200 status.
     */
    public static JSONObject httpGetSaveDataDocumentForm(long tenantId, long userId, String token, String IP,
                                                         String PORT, String NAME, long documentTypeId, long idFiling,long formDocumentId,JSONArray arrayDataForm,
                                                         JSONArray arrayOldDataForm)throws Exception{
        JSONObject result=null;
        // Encoding and then turning %25 back into % lets an escape that is already in a value pass
        // through once. A value holding %20 becomes %2520 and then %20 again, which the server
        // decodes to a space. Spaces that URLEncoder wrote as + are changed to %20.
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=save_or_update_data_form_document&token="+token+"&userId="
                +userId+"&documental_type_instance_id="+documentTypeId+"&filing_id="+idFiling+"&form_document_id="+formDocumentId+
                // the values keep the %20 and %23 escapes DocumentForm already put in them
                "&variables="+URLEncoder.encode(arrayDataForm.toString(), "UTF-8").replace("%25", "%").replace("+", "%20")+
                "&oldVariables="+URLEncoder.encode(arrayOldDataForm.toString(), "UTF-8").replace("%25", "%").replace("+", "%20")+"&tenantId="+tenantId);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            result=dataJSON;
            conexion.disconnect();
        }
        return result;
    }

    /**
     * Calls anuled_filing_and_delete_file for the filing indexId, sending the session token under
     * the name tokenSession. arrayFileNames is appended unencoded as internalFileName, so spaces,
     * & or # in it must already be escaped by the caller. Returns the whole reply, or null on a
     * non-200 status.
     */
    public static JSONObject httpGetAnuledFilingAndDeleteFile(long userid,long tenantId,String tokenSession,String IP,
                                                              String PORT, String NAME,long indexId,String arrayFileNames)throws Exception {
        JSONObject result=null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=anuled_filing_and_delete_file&tenantId="+tenantId+"&tokenSession="+tokenSession
                +"&userId="+userid+"&filingId="+indexId+"&internalFileName="+arrayFileNames);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            result=dataJSON;
            conexion.disconnect();
        }
        return result;
    }

    /**
     * Fetches a task's form definition and returns the whole reply, or null on a non-200 status.
     */
    public static JSONObject httpGetTaskForm(long tenantId, long userId, String token, String IP,
                                             String PORT, String NAME, long taskId,
                                             long taskFormId)throws Exception{
        JSONObject result=null;
        long auxTaskFormId;
        // Only the value 0 is remapped: a taskFormId of 0 goes out as task_form_id=-1, while 12
        // stays 12 and negative inputs pass through unchanged.
        if(taskFormId==0){
            auxTaskFormId=-1;
        }else{
            auxTaskFormId=taskFormId;
        }
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=get_task_form&token="+token+"&userId="
                +userId+"&task_form_id="+auxTaskFormId+"&taskId="+taskId+"&tenantId="+tenantId);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            result=dataJSON;
            conexion.disconnect();
        }
        return result;
    }

    /**
     * Loads the saved values of a task form for one token and user task instance of a deployment,
     * and returns the whole reply, or null on a non-200 status.
     */
    public static JSONObject httpGetDataTaskForm(long tenantId,long userId, String token, String IP,
                                                 String PORT, String NAME, long taskId, long tokenId,
                                                 long taskInstanceId,long deployId)throws Exception{
        JSONObject result=null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=load_data_task_form&token="+token+"&userId="
                +userId+"&tokenId="+tokenId+"&taskId="+taskId+"&user_task_instance_id="+taskInstanceId+"&deployId="+deployId+"&tenantId="+tenantId);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            result=dataJSON;
            conexion.disconnect();
        }

        return result;
    }

    /**
     * Posts the form variables as a URL-encoded body and returns the parsed reply. There is no
     * status or valid check, so a body that is not a JSON object throws JSONException to the
     * caller. finish is sent as the text true or false in finish_task.
     */
    public static JSONObject httpGetSaveDataTaskForm(long tenantId, long userId, String token, String IP,
                                                     String PORT, String NAME, JSONArray arrayDataForm,
                                                     long taskFormId, long taskId, long taskInstanceId,
                                                     long tokenId, long deployId, boolean finish, String inquiry,
                                                     boolean executInquiry)throws Exception{


        // The inquiry text is sent only when executInquiry is true. Otherwise the inquiry field is
        // still present but empty, whatever inquiry holds, even null.
        String textInquiry = !executInquiry ? "" : inquiry;
        String urlStr = IP+PORT+NAME+"/MobileServlet?function=save_or_update_data_task_form";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urlStr);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("user_id", Long.toString(userId)));
        params.add(new BasicNameValuePair("token_id", Long.toString(tokenId)));
        params.add(new BasicNameValuePair("task_id", Long.toString(taskId)));
        params.add(new BasicNameValuePair("task_form_id", Long.toString(taskFormId)));
        params.add(new BasicNameValuePair("user_task_instance_id", Long.toString(taskInstanceId)));
        params.add(new BasicNameValuePair("deploy_id", Long.toString(deployId)));
        params.add(new BasicNameValuePair("tenant_id", Long.toString(tenantId)));
        // toString gives compact JSON, and UrlEncodedFormEntity encodes it once, so the server
        // receives the JSON text exactly as serialised, with none of the pre-escaping used by
        // httpGetSaveDataDocumentForm.
        params.add(new BasicNameValuePair("variables", arrayDataForm.toString()));
        params.add(new BasicNameValuePair("finish_task", Boolean.toString(finish)));
        params.add(new BasicNameValuePair("inquiry", textInquiry));
        httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        HttpResponse resp = httpclient.execute(httppost);
        HttpEntity ent = resp.getEntity();
        String text = EntityUtils.toString(ent);
        stringData = text;
        JSONTokener parseadorJSON = new JSONTokener(text);
        return new JSONObject(parseadorJSON);
    }


    /**
     * Gets the filings tied to one task token and returns array_filings_task_by_token, or null on
     * a non-200 status or valid false.
     */
    public static JSONArray httpGetFillingsTaskByToken(long tenantId, long userId, String token, long taskTokenId,
                                                       String IP, String PORT, String NAME)throws Exception{
        JSONArray devuelve = null;
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=obtain_filings_task_by_token&tenantId="+
                tenantId+"&userId="+userId+"&tokenId="+taskTokenId+"&token="+token);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                devuelve = null;
            }else {
                devuelve=dataJSON.getJSONArray("array_filings_task_by_token");
                conexion.disconnect();
            }
        }else{
            devuelve = null;
        }
        return devuelve;
    }


    /**
     * Unlike most list calls, this one never returns null. A non-200 status or valid false both
     * return the empty array created at the start, so callers can iterate the result without a
     * null check. The session token goes out under sesionToken.
     */
    public static JSONArray httpGetActiveTaskIntanceByUSer(long userId,long tenantId,String sessionToken,
                                                           String IP, String PORT, String NAME) throws IOException, JSONException {

        JSONArray result= new JSONArray();
        URL url = new URL(IP+ PORT+NAME+"/MobileServlet?function=obtain_active_task_instances_by_user&tenantId="+tenantId+"&userId="
                            +userId+"&sesionToken="+sessionToken);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
               // This is still the empty array created at the top.
               return result;
            }else {
                result = dataJSON.getJSONArray("array_active_task_instances_by_user");
                conexion.disconnect();
               return result;
            }
        }
        return result;
    }

    /**
     * tokenIds is appended as given, and then every space in the whole URL is replaced with %20:
     * ids 4, 9 go out as 4,%209. Returns null on valid false and also on a non-200 status, since
     * result starts as null.
     */
    public static JSONArray httpGetFilingsByToken(long userId,long tenantId,String sessionToken,
                                               String IP, String PORT, String NAME, String tokenIds) throws IOException, JSONException {

        JSONArray result= null;
        String urlStr = (IP+ PORT+NAME+"/MobileServlet?function=obtain_filings_by_token&tenantId="+tenantId+"&userId="
                +userId+"&task_token_ids="+tokenIds+"&sesionToken="+sessionToken).replace(" ","%20");
        URL url = new URL(urlStr);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){

            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringData = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                return null;
            }else {
                result = dataJSON.getJSONArray("array_filings_by_token");
                conexion.disconnect();
               return result;
            }

        }
        return result;
    }

    /**
     * Reads the files attached to one token. Results go to stringDataTaskFiles and
     * stringTaskFileMessage instead of stringData, and the method never returns null. A non-200
     * status gives the initial empty array, and valid false gives a fresh empty one.
     */
    public static JSONArray httpGetTaskFilesByToken(String sessionToken,
                                                    String IP, String PORT, String NAME,long tenantId, long tokenId) throws IOException, JSONException {
        JSONArray result= new JSONArray();
        String urlStr = (IP+ PORT+NAME+"/MobileServlet?function=obtain_task_files_by_token&tenantId="+tenantId+"&tokenId="+tokenId).replace(" ","%20");
        URL url = new URL(urlStr);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){

            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            stringDataTaskFiles = response.toString();
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                // No message for this token, so the last task's message is not shown for it.
                stringTaskFileMessage = "";
                return new JSONArray();
            }else {
                result = dataJSON.getJSONArray("array_task_file_by_token");
                // message is read with getString, so a valid reply without a message key throws
                // JSONException even though the array was already read. stringDataTaskFiles still
                // holds the raw body in that case.
                stringTaskFileMessage = dataJSON.getString("message");
                conexion.disconnect();
                return result;
            }
        }
        return result;
    }


    /**
     * Gathers inquiry inputs from formVariables, posts them with the stored user id to
     * executeInquiryPackage, and passes the parsed reply back through
     * triggerOnNewValueForVariable. Every exception is printed and swallowed, including a missing
     * inquiriesPackage or valuesPackage key, a null values object or a network error, so callers
     * see no error despite the throws clause.
     */
    public static void httpPostExecuteInquiryPackage(String inquiryDescription) throws Exception {
        try {
            JSONObject values;
            // An empty description asks OnFormShow for the inputs. Anything else goes to
            // OnExecuteInquiry, including null, because an empty string never equals null.
            if(!"".equals(inquiryDescription)){
                values = formVariables.OnExecuteInquiry(inquiryDescription);
            }else{
                values = formVariables.OnFormShow();
            }

            // Uses the static base parts from setIP, setPORT and setNAME. If they were never set,
            // the URL has no host, and execute fails into the catch below.
            String urlStr = IP+PORT+NAME+"/MobileServlet?function=executeInquiryPackage";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(urlStr);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userId", staticUserId));
            // Both arrays are sent as compact JSON text in separate form fields, which the server
            // reads as inquiries and valuesInputs.
            nameValuePairs.add(new BasicNameValuePair("inquiries", values.getJSONArray("inquiriesPackage").toString()));
            nameValuePairs.add(new BasicNameValuePair("valuesInputs", values.getJSONArray("valuesPackage").toString()));


            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse resp = httpclient.execute(httppost);
            HttpEntity ent = resp.getEntity();
            String text = EntityUtils.toString(ent);
            stringData = text;

            JSONTokener parseadorJSON = new JSONTokener(text);
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            // Listeners are notified only after stringData holds this reply, so a listener that
            // reads getStringData sees this response.
            formVariables.triggerOnNewValueForVariable(dataJSON);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the two BpmsAndroidProperties names onto the dynamic ids. DYNAMIC_FORM_STATIC_TOKEN_ID
     * returns dynamicTokenId, DYNAMIC_FORM_STATIC_USER_TASK_INSTANCE_ID returns
     * dynamicTaskInstanceId, and any other name returns 0. A null nameVar throws
     * NullPointerException, since equals is called on it.
     */
    public static long getDynamicValueOfVariable(String nameVar) {
        long resultDynamicId = 0;
        if(nameVar.equals(BpmsAndroidProperties.DYNAMIC_FORM_STATIC_TOKEN_ID)) resultDynamicId = dynamicTokenId;
        else if(nameVar.equals(BpmsAndroidProperties.DYNAMIC_FORM_STATIC_USER_TASK_INSTANCE_ID)) resultDynamicId = dynamicTaskInstanceId;
        return resultDynamicId;
    }

    /**
     * Calls the sincronizarDocumentos REST path, which sits directly under IP and PORT with no
     * NAME part, and sends every argument in the query of a POST that has no body. Returns the
     * parsed reply, or null on a non-200 status; errors propagate. The connect timeout is 5000 ms,
     * half the 10000 ms used by the MobileServlet calls.
     */
    public static JSONObject wsGeneratePDF(
            String IP,String PORT,
            String productId,
            String requestId,
            String assessorEmail,
            String reportType,
            String radicadoId,
            String officeNumber,
            String debtorId,
            String debtorTypeId,
            String debtorLastName,
            String avalOneId,
            String avalOneTypeId,
            String avalOneLastName,
            String avalTwoId,
            String avalTwoTypeId,
            String avalTwoLastName,
            String avalThreeId,
            String avalThreeTypeId,
            String avalThreeLastName,
            String avalFourId,
            String avalFourTypeId,
            String avalFourLastName
    ) throws Exception{
        JSONObject rpl =null;
        String urlStr = IP+PORT+"/int_bpms_client/rest/RestServices/sincronizarDocumentos?";
        urlStr += "productId="+productId+
                    "&requestId="+requestId+
                    "&assessorEmail="+assessorEmail+
                    "&reportType="+reportType+
                    "&radicadoId="+radicadoId+
                    "&officeNumber="+officeNumber+
                    "&debtorIdentification="+debtorId+
                    "&debtorIdentificationType="+debtorTypeId+
                    "&debtorLastname="+debtorLastName+
                    "&endorsementOneIdentification="+avalOneId+
                    "&endorsementOneIdentificationType="+avalOneTypeId+
                    "&endorsementOneLastname="+avalOneLastName+
                    "&endorsementTwoIdentification="+avalTwoId+
                    "&endorsementTwoIdentificationType="+avalTwoTypeId+
                    "&endorsementTwoLastname="+avalTwoLastName+
                    "&endorsementThreeIdentification="+avalThreeId+
                    "&endorsementThreeIdentificationType="+avalThreeTypeId+
                    "&endorsementThreeLastname="+avalThreeLastName+
                    "&endorsementFourIdentification="+avalFourId+
                    "&endorsementFourIdentificationType="+avalFourTypeId+
                    "&endorsementFourLastname="+avalFourLastName;
        // Only spaces are escaped: a value of two words separated by a space goes out joined by
        // %20. Values therefore must not contain & or #, which would change how the query splits.
        urlStr = urlStr.replace(" ", "%20");//encode spaces in the query
        HttpURLConnection con = (HttpURLConnection)  new URL(urlStr).openConnection();//perform new connection
        // setRequestMethod has to come before getResponseCode, because that call opens the
        // connection and sends the request.
        con.setRequestMethod("POST");
        con.setConnectTimeout(5000);

        // A non-200 status leaves rpl null and the body unread, and stringData keeps its previous
        // value.
        if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output).append("\n");
            }
            stringData = sb.toString();///save the response to a string
            rpl = new JSONObject(new JSONTokener(stringData));
        }
        return rpl;
    }

    /**
     * Registers one uploaded file on a filing and token through filing_document, with all the
     * metadata in the query of a POST. Returns true only when the status is 200 and valid is not
     * the text false; stringData is not updated.
     */
    public static boolean httpPostFilingDocument(String IP, String PORT, String NAME,long tenantId,long userId,String name,String type,String internal_name,long size,long filing_id, long token_id) throws Exception{
        // name and internal_name are percent-encoded with spaces as %20, so scan 1.pdf becomes
        // scan%201.pdf, since URLEncoder keeps the dot. type is appended raw; a value such as
        // image/png needs no escaping because / is allowed in a query.
        URL url = new URL(IP+PORT+NAME+"/MobileServlet?function=filing_document&tenantId="+tenantId+"&userId="+userId+"&name="+URLEncoder.encode(name, "UTF-8").replace("+", "%20")+"&type="+type+"&internal_name="+URLEncoder.encode(internal_name, "UTF-8").replace("+", "%20")+"&size="+size+
                "&filing_id="+filing_id+"&token_id="+token_id);

        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        conexion.setConnectTimeout(10000);
        conexion.setRequestMethod("POST");
        if(conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader data = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();
            while ((line = data.readLine()) != null) {
                response.append(line).append("\n");
            }
            JSONTokener parseadorJSON = new JSONTokener(response.toString());
            JSONObject dataJSON = new JSONObject(parseadorJSON);
            if(dataJSON.getString("valid").equals("false")){
                return false;
            }else {
                conexion.disconnect();
                return true;
            }
        }else{
            return false;
        }
    }

    /**
     * Returns whatever the last writing call stored, or the empty string before any such call;
     * nothing here resets it, it is only overwritten.
     */
    public static String getStringData() {
        return stringData;
    }

    /**
     * Stays empty until httpGetTaskFilesByToken gets its first 200 reply.
     */
    public static String getStringDataTaskFiles() {
        return stringDataTaskFiles;
    }

    /**
     * Holds the message of the last valid task-files reply, the empty string after a valid false
     * reply, or whatever setStringTaskFileMessage stored most recently.
     */
    public static String getStringTaskFileMessage() {
        return stringTaskFileMessage;
    }

    /**
     * Lets callers clear or replace the task-file message without another request; the next
     * httpGetTaskFilesByToken with a 200 reply overwrites it.
     */
    public static void setStringTaskFileMessage(String string) {
        stringTaskFileMessage = string;
    }
}
