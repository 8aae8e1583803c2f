/*
 * Holds the error string that services pass to listeners when offline.
 */
package telvalor.blogto.services;

public class NetworkResponse {
    public static final String NO_INTERNET_CONNECTION = "NoInternetConnection";
}
