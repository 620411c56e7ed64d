package syreno.userballfollowing;

/**
 * Timer kept by BallFollowingBrain; nothing reads it yet.
 */
public class Stopwatch {
}
