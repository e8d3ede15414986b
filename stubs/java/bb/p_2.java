// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the scheduler module that SchedulerSourceProvider only null-checks.
package bb;

public final class p_2 {
}
