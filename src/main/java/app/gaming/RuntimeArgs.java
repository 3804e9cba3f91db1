package app.gaming;

/**
 * What a cloud-PC session is built with. The screen builds it with none: the ticket reaches the
 * session later, through start().
 */
public final class RuntimeArgs {
}
