// Stand-in for the ad network's start-up error.
package aderrors;

public class AdLoadException extends Exception {
}
