package android.support.v7.f;

/**
 * Empty generic type with no members.
 */
public class a_2<T> {}
