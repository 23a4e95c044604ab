/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component of the station: named property values, of which components are its children, and
 * the callbacks of its life in a running station.
 */
public class BComponent
  extends BValue
{
  /**
   * Keeps a component's property values and children by name in one map, names each Property and
   * Action after its static field when a component is built, and starts or stops a component's
   * children after or before the component itself. The flags and facets passed here are dropped,
   * so a property in this stub keeps only its name and default value, unlike the framework's
   * Property, which reports its flags and facets.
   */
  protected static Property newProperty(int flags, BValue defaultValue, BFacets facets) { return new Property(defaultValue); }
  protected static Property newProperty(int flags, int defaultValue, BFacets facets) { return new Property(defaultValue); }
  protected static Property newProperty(int flags, boolean defaultValue, BFacets facets) { return new Property(defaultValue); }
  protected static Property newProperty(int flags, String defaultValue, BFacets facets) { return new Property(defaultValue); }

  /**
   * Both the flags and the default argument are ignored here, so an action in this stub keeps only
   * its name, unlike the framework's Action, which reports its flags and parameter default.
   */
  protected static Action newAction(int flags, BValue defaultValue) { return new Action(); }

  /**
   * Names the slots that the class and its superclasses hold in static fields, and gives each
   * property its default value.
   */
  public BComponent()
  {
    List<Class<?>> classes = new ArrayList<Class<?>>();
    for (Class<?> c = getClass(); c != BComponent.class; c = c.getSuperclass())
      classes.add(0, c);
    try
    {
      for (Class<?> c : classes)
        for (Field field : c.getDeclaredFields())
        {
          if (!Modifier.isStatic(field.getModifiers()))
            continue;
          field.setAccessible(true);
          Object slot = field.get(null);
          if (slot instanceof Action)
            ((Action)slot).name = field.getName();
          if (slot instanceof Property)
          {
            Property property = (Property)slot;
            property.name = field.getName();
            put(property.name, copyOf(property.defaultValue));
          }
        }
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public BValue get(Property property) { return (BValue)slots.get(property.getName()); }
  public void set(Property property, BValue value, Context context) { set(property, (Object)value, context); }

  public int getInt(Property property) { return (Integer)slots.get(property.getName()); }
  public void setInt(Property property, int value, Context context) { set(property, value, context); }

  public String getString(Property property) { return (String)slots.get(property.getName()); }
  public void setString(Property property, String value, Context context) { set(property, value, context); }

  public boolean getBoolean(Property property) { return (Boolean)slots.get(property.getName()); }
  public void setBoolean(Property property, boolean value, Context context) { set(property, value, context); }

  private void set(Property property, Object value, Context context)
  {
    put(property.getName(), value);
    changed(property, context);
  }

  /**
   * Adds a child under a new name, and starts a component that is added to a running parent.
   */
  public void add(String name, BValue child)
  {
    if (child instanceof BComponent && !((BComponent)child).isParentLegal(this))
      throw new IllegalArgumentException("Illegal parent for " + name);
    synchronized (slots)
    {
      if (slots.containsKey(name))
        throw new IllegalArgumentException("Duplicate name: " + name);
      put(name, child);
    }
    if (running && child instanceof BComponent)
      ((BComponent)child).start();
  }

  public BValue get(String name) { return (BValue)slots.get(name); }

  public void remove(String name)
  {
    Object child = slots.remove(name);
    if (child instanceof BComponent)
    {
      BComponent component = (BComponent)child;
      if (component.running)
        component.stop();
      component.parent = null;
    }
  }

  public String getName() { return name; }

  public BComponent getParent() { return parent; }

  public SlotCursor<Property> getProperties() { return new SlotCursor<Property>(values()); }

  /**
   * Runs the public method "do" + the action's name capitalised, with the argument if it takes one.
   */
  public void invoke(Action action, BValue arg, Context context)
  {
    String methodName = "do" + Character.toUpperCase(action.getName().charAt(0)) + action.getName().substring(1);
    for (Method method : getClass().getMethods())
    {
      if (!method.getName().equals(methodName))
        continue;
      try
      {
        method.invoke(this, method.getParameterCount() == 0 ? new Object[0] : new Object[] { arg });
        return;
      }
      catch (InvocationTargetException e)
      {
        throw new RuntimeException(e.getCause());
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
    throw new IllegalArgumentException("No method " + methodName + " in " + getType());
  }

  public boolean isRunning() { return running; }

  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void stationStarted() throws Exception {}
  public void changed(Property property, Context context) {}
  public boolean isParentLegal(BComponent parent) { return true; }
  public BIcon getIcon() { return null; }

  /**
   * Starts this component, a service registered and told first, then its children.
   */
  final void start()
  {
    try
    {
      if (this instanceof BIService)
      {
        Sys.register((BIService)this);
        ((BIService)this).serviceStarted();
      }
      running = true;
      started();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    for (BComponent child : children())
      child.start();
  }

  final void stationStart()
  {
    try
    {
      stationStarted();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    for (BComponent child : children())
      child.stationStart();
  }

  /**
   * Stops the children, then this component; a service is told and unregistered.
   */
  final void stop()
  {
    for (BComponent child : children())
      child.stop();
    running = false;
    try
    {
      stopped();
      if (this instanceof BIService)
        ((BIService)this).serviceStopped();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (this instanceof BIService)
      Sys.unregister((BIService)this);
  }

  private void put(String name, Object value)
  {
    if (value instanceof BComponent)
    {
      ((BComponent)value).parent = this;
      ((BComponent)value).name = name;
    }
    slots.put(name, value);
  }

  /**
   * A component is copied, so that no two parents share one; other values are immutable.
   */
  private static Object copyOf(Object value)
  {
    if (!(value instanceof BComponent))
      return value;
    try
    {
      BComponent copy = (BComponent)value.getClass().getDeclaredConstructor().newInstance();
      for (Map.Entry<String, Object> slot : ((BComponent)value).slots.entrySet())
        copy.put(slot.getKey(), copyOf(slot.getValue()));
      return copy;
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private List<Object> values()
  {
    synchronized (slots)
    {
      return new ArrayList<Object>(slots.values());
    }
  }

  private List<BComponent> children()
  {
    List<BComponent> children = new ArrayList<BComponent>();
    for (Object value : values())
      if (value instanceof BComponent)
        children.add((BComponent)value);
    return children;
  }

  private final Map<String, Object> slots = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
  private BComponent parent;
  private String name;
  private volatile boolean running;
}
