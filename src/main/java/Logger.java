/**
 * Writes the game's diagnostic lines to standard output.
 */
final class Logger
{
	static void print(String line)
	{
		// One line each call, with only the line end added.
		System.out.println(line);
	}
}
