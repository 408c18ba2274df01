/*
 * Static helpers over the active network reported by ConnectivityManager: whether it is connected
 * at all, whether it is Wi-Fi or mobile data, and whether the link counts as fast. For mobile
 * links the speed check also shows a Toast with the radio type. It stores the subtype number in a
 * shared static field, which getConnectionType returns.
 */
package co.com.cyleno.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

/*
 * Clase encargada de verificar el tipo de conexión de datos del celular / tablet.
 */
public class Connectivity {

    /**
     * Subtype number of the last mobile link checked by isConnectionFast, as a string. It stays
     * "0" until then and is shared by every caller.
     */
    static String connectionType = "0";
    
    //Extrae informacion general acerca del tipo de conexión del dispositivo.
    public static NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, which is why each check below tests for null
        // first.
        return cm.getActiveNetworkInfo();
    }

    //Verifica que halla alguna conexión disponible para el dispositivo.
    public static boolean isConnected(Context context){
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    //Verifica que halla alguna conexión WiFi disponible.
    public static boolean isConnectedWifi(Context context){
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    //Verifica que halla alguna conexión de celular disponible.
    public static boolean isConnectedMobile(Context context){
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    //Verifica la velocidad de la conexión.
    public boolean isConnectedFast(Context context){
        // Unlike the other checks, this one needs an instance, though it uses no instance state.
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && isConnectionFast(info.getType(),info.getSubtype(), context));
    }

    //Verifica las velocidades de conexión posibles.
    public static boolean isConnectionFast(int type, int subType, Context context){
        // Wi-Fi counts as fast without a Toast and leaves connectionType unchanged. Any type other
        // than Wi-Fi or mobile returns false the same way.
        if(type== ConnectivityManager.TYPE_WIFI){
        	// WiFi
            return true;
        }else if(type==ConnectivityManager.TYPE_MOBILE){
        	// Stored before the switch, so the number is kept even for subtypes the switch does
        	// not name.
        	connectionType = Integer.toString(subType);
            // Each named case shows a Toast with its label, so the caller needs a thread that can
            // show one. 1xRTT, CDMA, EDGE, GPRS and iDen count as slow; the EVDO, HSPA family,
            // UMTS, EHRPD and LTE types count as fast.
            switch(subType){
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                Toast.makeText(context, "1xRTT" ,Toast.LENGTH_SHORT).show();
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                Toast.makeText(context, "CDMA" ,Toast.LENGTH_SHORT).show();
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                Toast.makeText(context, "EDGE" ,Toast.LENGTH_SHORT).show();
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                Toast.makeText(context, "EVDO_0" ,Toast.LENGTH_SHORT).show();
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                Toast.makeText(context, "EVDO_A" ,Toast.LENGTH_SHORT).show();
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                Toast.makeText(context, "GPRS" ,Toast.LENGTH_SHORT).show();
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                Toast.makeText(context, "HSDPA" ,Toast.LENGTH_SHORT).show();
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                Toast.makeText(context, "HSPA" ,Toast.LENGTH_SHORT).show();
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                Toast.makeText(context, "HSUPA" ,Toast.LENGTH_SHORT).show();
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                Toast.makeText(context, "UMTS (3G)" ,Toast.LENGTH_SHORT).show();
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                Toast.makeText(context, "EHRPD" ,Toast.LENGTH_SHORT).show();
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                Toast.makeText(context, "EVDO_B" ,Toast.LENGTH_SHORT).show();
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                Toast.makeText(context, "HSPAP (H+) " ,Toast.LENGTH_SHORT).show();
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                Toast.makeText(context, "iDen" ,Toast.LENGTH_SHORT).show();
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                Toast.makeText(context, "LTE (4G)" ,Toast.LENGTH_SHORT).show();
                return true;
            // UNKNOWN has no return of its own: it shows its Toast and falls through to the
            // default false. Unnamed subtypes return false without a Toast.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                Toast.makeText(context, "unknown" ,Toast.LENGTH_SHORT).show();
            default:
                return false;
            }
        }else{
        	return false;
        }
    }
    
    //Revisa el tipo de conexión disponible
    public static String getConnectionType(){
    	// Reflects only the last mobile check, so it can be stale after the device moves to Wi-Fi.
    	return connectionType;
    }
    
}
