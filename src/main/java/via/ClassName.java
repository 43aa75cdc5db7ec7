/*
 * Wraps a class name string. equals, hashCode and toString all depend only on value, so two
 * instances with the same text are interchangeable as map keys.
 */
package via;

import java.util.Objects;

public class ClassName
{

  public final String value;

  static
  {
    ClassName.class.desiredAssertionStatus();
  }

  @Override
  public boolean equals( final Object o )
  {
    if ( this == o )
    {
      return true;
    } else if ( o != null && this.getClass() == o.getClass() )
    {
      ClassName className = ( ClassName ) o;
      return this.value.equals( className.value );
    } else {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return Objects.hash( new Object[]{this.value} );
  }

  public ClassName( final String value )
  {
    this.value = value;
  }

  @Override
  public String toString()
  {
    return this.value;
  }
}
