package unnamed;

/**
 * Describes a route set: its routes, parent definition, target type and catch-all flag.
 */
public interface RouteDefinition
{
    RouteItem[] getRoutes();

    RouteDefinition getParent();

    Class<?> getTargetType();

    boolean isCatchAll();
}
