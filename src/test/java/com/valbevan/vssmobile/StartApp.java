package com.valbevan.vssmobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): boots the app under Robolectric as Android would, with the stand-ins of
 * stubs/ running, prints the showing activity and its texts, and writes target/screen.png.
 * Run: mvn -q test -Dtest=StartApp [-Dsteps="click:id_or_text;type:id=text;back;tap:X,Y;drag:X1,Y1,X2,Y2;..."]
 * Each step acts on the app's own views, as a user would, and the screen is printed after each.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver().launch();
		app.print();
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			if (step.trim().isEmpty()) {
				continue;
			}
			String[] kv = step.trim().split(":", 2);
			if (kv[0].equals("click")) {
				app.click(kv[1]);
			} else if (kv[0].equals("type")) {
				String[] field = kv[1].split("=", 2);
				app.type(field[0], field.length > 1 ? field[1] : "");
			} else if (kv[0].equals("back")) {
				app.back();
			} else if (kv[0].equals("tap") || kv[0].equals("drag")) {
				String[] points = kv[1].split(",");
				float[] xy = new float[points.length];
				for (int i = 0; i < xy.length; i++) {
					xy[i] = Float.parseFloat(points[i].trim());
				}
				app.touch(xy);
			}
			System.out.println("> " + step.trim());
			app.print();
			if (app.closed()) {
				return;
			}
		}
		app.png("target/screen.png");
		System.out.println("Screen: target/screen.png");
	}
}
