package com.melvovio.app.restoflavor.modules;

import com.melvovio.app.modules.FestivalMediaTabs;

/**
 * Social media of an event, a venue or an app (launcher modules 1 and 28): the tabs of
 * FestivalMediaTabs for the scope in the "type" and "id" extras, or for the current event.
 */
public class SocialMediaTabs extends FestivalMediaTabs {
}
