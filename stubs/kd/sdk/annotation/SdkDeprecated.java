/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.sdk.annotation;

public @interface SdkDeprecated {
}
