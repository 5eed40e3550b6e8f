package n38i.exe.constantesdist;

/**
 * Empty interface with no members, so it declares no constants.
 */
public interface N38NombresRequestAttributes {
}
