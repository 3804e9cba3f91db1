// Stands in for the support-library Fragment type that the ARouter annotation processor (arouter-compiler 1.5.2)
// looks up by name while building the route table; a jetified Android build renames that lookup. Nothing uses it at run time.
package android.support.v4.app;

public class Fragment {
}
