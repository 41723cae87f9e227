// Stand-in of the host platform: a list's filter panel being set up.
package kd.bos.form.events;

public class FilterContainerInitArgs {
}
