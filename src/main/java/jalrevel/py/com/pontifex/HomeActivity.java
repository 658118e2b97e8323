/*
 * Runs the app's home screen, which hides the action bar, shows a swipeable pager of six circular
 * cards whose buttons open other screens, and wires three menu icons. When launched from a
 * notification, it first reads the message extra and may jump straight to an event, content or
 * news screen. The adapter builds its card list into the activity's pages field, and
 * instantiateItem chooses each button's target by the card title. On the first creation per
 * process, a Timer runs a one-time auto-scroll across all pages.
 */
package jalrevel.py.com.pontifex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jalrevel.py.com.pontifex.accesdata.GetEventDetalle;
import jalrevel.py.com.pontifex.accesdata.model.CircularHomePage;

public class HomeActivity extends BaseActivity {

	/**
	 * Extra key naming the screen that started the target; the content, news and postal launches
	 * set it, while the other launches use a plain "from" extra instead.
	 */
	public static String FROM_ACTIVITY_MSG = "jalrevel.py.com.pontifex.from_activity_msg";
	/**
	 * Static, so it outlives this activity instance; the auto-scroll plays on the first onCreate
	 * after the class loads and is skipped on every later one.
	 */
	private static Boolean mostrar_animacion = true;
	LayoutInflater inflater;
	ViewPager vpHome;
	Timer myTimer;
	/**
	 * Next page the auto-scroll will show; it is post-incremented on each tick until it reaches
	 * the page count.
	 */
	int current_banner_page = 0;
	ArrayList<CircularHomePage> pages = new ArrayList<>();
	/**
	 * Static, so taps made on earlier instances of the screen also count toward seven; it returns
	 * to 0 only after the seventh tap.
	 */
	private static int contentClickCount = 0;
	public static String GCM_REG_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature has to come before setContentView, or Android throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.home_activity_lay);

		// ¿Es por notificacion?
		activityFromNotification();

		// The click listeners below build their intents from cxt, so it must be set before any of
		// them can fire.
		cxt = this;

		inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		bar = getActionBar();
		if (bar != null) {
			bar.hide();
		}

		vpHome = (ViewPager) findViewById(R.id.pagerHome);

		// The adapter constructor appends the six cards to pages, which starts empty for each new
		// activity instance.
		vpHome.setAdapter(new HomePagerAdapter());

		icon_pigeon_menu = (ImageView) findViewById(R.id.icon_pigeon_menu);
		icon_pigeon_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(cxt, MainActivity.class);
				i.putExtra("from", "HomeActivity");
				startActivity(i);

			}
		});

		icon_places_menu = (ImageView) findViewById(R.id.icon_places_menu);
		icon_places_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(cxt, MapActivity.class);
				i.putExtra("from", "HomeActivity");
				startActivity(i);

			}
		});

		icon_bible_menu = (ImageView) findViewById(R.id.icon_bible_menu);
		icon_bible_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Seven taps send the GCM registration id by e-mail
				contentClickCount++;
				// The email is offered only on exactly the seventh tap; the count is then reset,
				// so every further seven taps offer it again.
				if (contentClickCount == 7) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/html");
					sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "support@mail.example" });
					sendIntent
							.putExtra(android.content.Intent.EXTRA_SUBJECT, "GCM Reg ID");
					sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							GCM_REG_ID);
					startActivity(Intent.createChooser(sendIntent, "Send Email"));
					contentClickCount = 0;
				}

			}
		});

		// The flag is cleared right after starting, so recreating the activity, for example on
		// rotation, does not replay the scroll.
		if (mostrar_animacion) {
			InitFlipp();
			mostrar_animacion = false;
		}

	}

	/**
	 * The code expects the extra as a type and an id separated by a comma. For "event,42" it runs
	 * GetEventDetalle with "42", and for "content,7" it opens DetailContentActivity with card id
	 * "7". Any other type leaves the home screen showing.
	 */
	private void activityFromNotification() {
		String message = getIntent()
				.getStringExtra(
						"jalrevel.py.com.pontifex.services.GCmIntentService.notification_message");
		if (message != null) {
			String[] param = message.split(",");
			if (param[0].equals("event")) {
				GetEventDetalle detalle_of_event = new GetEventDetalle(this);
				detalle_of_event.execute(param[1]);
			} else if (param[0].equals("content")) {
				Intent i = new Intent(getApplicationContext(),
						DetailContentActivity.class);
				i.putExtra(ContentActivity.CARD_ID_MESSAGE, param[1]);
				i.putExtra(FROM_ACTIVITY_MSG, "HomeActivity");

				startActivity(i);

			} else if (param[0].equals("news")) {
				Intent i = new Intent(getApplicationContext(),
						SocialNetworkActivity.class);
				i.putExtra(SocialNetworkActivity.SHOW_NEWS_WITH_ID, param[1]);
				
				// News opened this way reports "Notification" as its origin, not "HomeActivity".
				i.putExtra(FROM_ACTIVITY_MSG, "Notification");

				startActivity(i);

			}
		}
	}

	/**
	 * The first tick fires after 500 ms and then every 700 ms, on the Timer's background thread.
	 */
	public void InitFlipp() {
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}

		}, 500, 700);

	}

	/**
	 * ViewPager may only be changed on the UI thread, so each tick is posted there.
	 */
	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			updateBackAppList();

		}
	};

	/**
	 * With six pages, ticks where current_banner_page is 0 through 5 show pages 0 to 5. The
	 * seventh tick finds 6, which is not below 6, so it scrolls back to page 0 and cancels the
	 * timer, about 4.7 s after the start.
	 */
	public void updateBackAppList() {

		if (current_banner_page < vpHome.getAdapter().getCount()) {

			vpHome.setCurrentItem(current_banner_page++, true);

		} else {
			vpHome.setCurrentItem(0, true);

			myTimer.cancel();

		}

	}

	/**
	 * Holds the cards in the outer pages list and uses each page's View itself as the key object.
	 */
	public class HomePagerAdapter extends PagerAdapter {

		public HomePagerAdapter() {
			super();

			// The last argument marks a card as active; an inactive card gets the
			// circular_bg_inactive background.
			pages.add(new CircularHomePage("icon_section_content",
					"VISITA PAPAL",
					"Contenido sobre la venida del Papa Francisco a Paraguay",
					"VER MAS", true));
			pages.add(new CircularHomePage("icon_section_subscription",
					"ASISTIRE",
					"Ayúdanos a organizarnos mejor inscribiendo tu asistencia a los eventos",
					"INSCRIBETE!", true));
			pages.add(new CircularHomePage(
					"icon_section_register_check",
					"CONSULTA",
					"Verifica tu inscripción como Servidor, Prensa y a los eventos principales",
					"VERIFICAR", true));
			pages.add(new CircularHomePage("itinerario", "ITINERARIO",
					"Recorrido, Eventos y Agenda durante la Visita Papal",
					"AGENDAR", true));
			pages.add(new CircularHomePage(
					"icon_map",
					"SITIOS DE INTERES",
					"Lugares importantes, sitios históricos e información de interés general",
					"DESCUBRE", true));

			pages.add(new CircularHomePage("redes_sociales",
					"NOTICIAS Y REDES",
					"Enterate de las últimas noticias y publicaciones sobre el Papa Francisco",
					"SEGUINOS", true));

		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// The view is inflated with no parent and then added by hand, because the pager needs
			// it attached before returning.
			View myView = inflater.inflate(R.layout.home_viewpager_lay, null);

			container.addView(myView);

			ImageView icon = (ImageView) myView.findViewById(R.id.icon_home_circle);
			TextView title = (TextView) myView.findViewById(R.id.title_home_circle);
			TextView description = (TextView) myView
					.findViewById(R.id.description_home_circle);
			TextView button_home = (TextView) myView
					.findViewById(R.id.button_home_circle);

			LinearLayout lay_bg = (LinearLayout) myView.findViewById(R.id.bg);

			// This resolves the drawable from its name at runtime, so each icon string must match
			// a drawable in the package. getIdentifier returns 0 otherwise, and getDrawable(0)
			// throws Resources.NotFoundException.
			int imgIdRelative = getResources()
					.getIdentifier(
							pages.get(position).icon,
							"drawable",
							getApplicationContext().getPackageName());

			icon.setImageDrawable(getResources().getDrawable(imgIdRelative));

			if (pages.get(position).active == false) {
				lay_bg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.circular_bg_inactive));
			}

			title.setText(pages.get(position).title);
			description.setText(pages.get(position).description);
			button_home.setText(pages.get(position).button_txt);

			// Button targets depend on the exact title text, so renaming a title changes which
			// screen opens. ITINERARIO opens MainActivity, the same screen as the pigeon icon.
			if (pages.get(position).title.equals("VISITA PAPAL")) {

				button_home.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(cxt, ContentActivity.class);
						i.putExtra("from", "HomeActivity");
						startActivity(i);

					}
				});

			} else if (pages.get(position).title.equals("ITINERARIO")) {

				button_home.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(cxt, MainActivity.class);
						i.putExtra("from", "HomeActivity");
						startActivity(i);
					}
				});
			} else if (pages.get(position).title.equals("ASISTIRE")) {

				button_home.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(cxt,
								EventsSuscriptionActivity.class);
						i.putExtra("from", "HomeActivity");
						startActivity(i);
					}
				});
			} else if (pages.get(position).title.equals("SITIOS DE INTERES")) {

				button_home.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(cxt, MapActivity.class);
						i.putExtra("from", "HomeActivity");
						startActivity(i);
					}
				});

			} else if (pages.get(position).title.equals("NOTICIAS Y REDES")) {

				button_home.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(cxt, SocialNetworkActivity.class);
						i.putExtra("from", "HomeActivity");
						startActivity(i);
					}
				});

			} else if (pages.get(position).title.equals("CONSULTA")) {

				button_home.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(cxt, ConsultaRegistroActivity.class);
						i.putExtra("from", "HomeActivity");
						startActivity(i);
					}
				});

			} else {

				// Any title not matched above gets a "coming soon" toast instead of navigation.
				button_home.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(cxt, "Próximamente!", Toast.LENGTH_SHORT).show();

					}
				});
			}

			return myView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the page View itself, so comparing identities is enough.
			return object != null && object == view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key object is the page View, so it can be removed directly.
			container.removeView((View) object);
		}
	}

	public void showPostalDialog(View v) {

		Intent i = new Intent(this, PostalActivity.class);
		i.putExtra(FROM_ACTIVITY_MSG, "HomeActivity");
		// The static flag is set before startActivity, so it is already true when PostalActivity
		// is created.
		PostalActivity.bandera_mostrar_camara_inicio = true;
		
		startActivity(i);

	}

}
