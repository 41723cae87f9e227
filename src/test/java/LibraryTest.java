/*
 * Declares one JUnit test whose empty body passes without calling any code.
 */
import org.junit.Test;

public class LibraryTest {

    @Test
    public void testSomeLibraryMethod() {
    }
}
