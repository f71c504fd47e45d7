package Adapters;

import Models.AgendaMarksHistory;
import Models.Objects.Acte;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.dornebex.albusmobile.EditAgendaActivity;
import fr.dornebex.albusmobile.Helpers.DrawingHelper;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;
import fr.dornebex.albusmobile.R;
import fr.dornebex.albusmobile.eActeState;

import java.util.ArrayList;

/**
 * Builds one titled vertical block of description/value rows. Empty() is a sentinel whose
 * getGroupUI() returns null.
 */
public class UIDetailGroup {
	private boolean				isEmpty;
	private LayoutInflater 		inflater;
	private Activity 			context;
	private ArrayList<DescriptionValuePair> datas;
	private String 				groupTitle;
	private View.OnClickListener 	listener;
	private eUIDEtailGroupType 	groupType;
	
	// adaptation à l'affichage des icones.
	// ajouter un imageview ici au besoin
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;
	private ImageView image5;
	private ImageView image6;
	private ImageView image7;

	private UIDetailGroup(){
		isEmpty = true;
	}
	
	/**
	 * Ecrit un group de datas dans la vue
	 * @param context le context
	 * @param groupTitle le titre du groupe
	 * @param objects les datas
	 * @param inflater l'inflater du context
	 * @param theGroupType le type du groupe
	 */
	public UIDetailGroup(Activity context, String groupTitle, ArrayList<DescriptionValuePair> objects, LayoutInflater inflater, eUIDEtailGroupType theGroupType){
		isEmpty = false;
		this.groupTitle = groupTitle;
		this.datas = objects;
		this.inflater = inflater;
		this.context = context;
		this.groupType = theGroupType;
		
		// The cast below throws ClassCastException when the activity is not a listener. The log
		// line is written first.
		if (! (this.context instanceof View.OnClickListener)){
			Log.d("Erreur", "context doit implémenter OnClickListener");
		}
		this.listener = (View.OnClickListener)context;
		
	}
	
	public static UIDetailGroup Empty(){
		return new UIDetailGroup();
	}

	
	
	public LinearLayout getGroupUI(){
		// Callers must check for null before adding the result to a layout.
		if(isEmpty){
			return null;
		}
		
		// on créé le groupe de la vue.
		LinearLayout groupUI = new LinearLayout(this.context);
		groupUI.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		groupUI.setOrientation(LinearLayout.VERTICAL);
		groupUI.setPadding(12 , 12, 12, 12);
		
		// on mette le titre du group dans un controle
		TextView tvGroupTitle  = (TextView)inflater.inflate(R.layout.tv_groupe_title, null);
		tvGroupTitle.setText(groupTitle);
		
		// on mette toute les datasUi dans un groupe
		LinearLayout groupDataUI = (LinearLayout)inflater.inflate(R.layout.lv_group_datas, null);
		
		// on ajoute les lignnes pour chaque datas
		for (DescriptionValuePair pair: datas){
		       LinearLayout item = (LinearLayout) inflater.inflate(R.layout.agendadetail_item, null);
		       TextView description = (TextView) item.findViewById(R.id.agendaDetailItemTvDescription);
		       TextView value = (TextView) item.findViewById(R.id.agendaDetailItemTvValue);
		       LinearLayout clickableIndicator = (LinearLayout) item.findViewById(R.id.agendaDetailItemClickableIndicator);
		       LinearLayout detailGroupLine = (LinearLayout) item.findViewById(R.id.agendaDetailItemGroupLine);
		       ImageView imageview = (ImageView) item.findViewById(R.id.agendaItemButtonCheck);
		       imageview.setVisibility(View.GONE);
		       
		       LinearLayout detailGroupLeftPartIcon = (LinearLayout) item.findViewById(R.id.detailGroupLeftPartIcon);
		       // Default row: the icon column gets weight 0 and the line gets 90. Check-button
		       // rows switch these to 20 and 70.
		       DrawingHelper.setWeight(detailGroupLeftPartIcon, 0);
		       LinearLayout detailGroupLeftPartLine = (LinearLayout) item.findViewById(R.id.detailGroupLeftPartLine);
		       DrawingHelper.setWeight(detailGroupLeftPartLine, 90);
		       
		       detailGroupLine.setClickable(pair.getIsClickable());
		       if(pair.getIsClickable() == false){
		    	   // INVISIBLE rather than GONE keeps the indicator's space, so the values stay
		    	   // aligned.
		    	   clickableIndicator.setVisibility(View.INVISIBLE);
		    	   detailGroupLine.setEnabled(false);
			   } else {
				   detailGroupLine.setOnClickListener(this.listener);
			   }
		       
		       description.setText(pair.getDescription());
		       value.setText(pair.getValueString());

		       // si l'objet est une liste d'entier, on les mets à jours dans l'UI si c'est un groupe de type edit agenda
		       if(pair.getValueObject() instanceof ArrayList && groupType == eUIDEtailGroupType.EditAgenda){
		    	   // Each row fills its own slots from the first one.
		    	   image1 = image2 = image3 = image4 = image5 = image6 = image7 = null;
		    	   for(Integer iconeId: (ArrayList<Integer>)pair.getValueObject()){
		    		   ImageView iconeImg = getNextImageView(item);
		    		   if(iconeImg == null)
		    			   break;
		    		   iconeImg.setImageResource(iconeId); 
		    	   }
		    	   // on change la visibilité avant l'ajout dans le layout
		    	   value.setVisibility(View.GONE);
		    	   LinearLayout editAgendaItemImages = (LinearLayout) item.findViewById(R.id.editAgendaItemImages);
		    	   editAgendaItemImages.setVisibility(View.VISIBLE);
		       }
		       
		       if(pair.getValueObject() instanceof Acte && groupType == eUIDEtailGroupType.EditAgenda){
		    	   // final so the click listener below can capture it.
		    	   final Acte act = (Acte)pair.getValueObject();
		    	   final ImageView imageIcone1 = (ImageView) item.findViewById(R.id.editAgendaItemActIconeImg1);
		    	   final ImageView imageIcone2 = (ImageView) item.findViewById(R.id.editAgendaItemActIconeImg2);
		    	   final ImageView imageIcone3 = (ImageView) item.findViewById(R.id.editAgendaItemActIconeImg3);
		    	   // At most three legend icons are shown, and extra ids are ignored. A tag marks
		    	   // a slot as used. Tags start null because each item is freshly inflated.
		    	   for(Integer iconeId: act.getLegendIconsIds()){
		    		   if(imageIcone1.getTag() == null){
		    			   imageIcone1.setImageResource(iconeId);
		    			   imageIcone1.setTag(true);
		    		   } else if(imageIcone2.getTag() == null){
		    			   imageIcone2.setImageResource(iconeId); 
		    			   imageIcone2.setTag(true);
		    		   } else if(imageIcone3.getTag() == null){
		    			   imageIcone3.setImageResource(iconeId);
		    			   imageIcone3.setTag(true);
		    		   }
		    	   }	
		    	   
		    	// bouton 'check' pour les infirmieres
		           if(Helper.isAlbuAir(context)){
		        	   
			    	   DrawingHelper.setWeight(detailGroupLeftPartLine, 70);
			    	   DrawingHelper.setWeight(detailGroupLeftPartIcon, 20);
			    	   imageview.setVisibility(View.VISIBLE);
			    	   imageview.setBackgroundResource(act.getCheckImageId());
			    	   
			    	   // gestion du click sur l'image
			    	   imageview.setOnClickListener(new View.OnClickListener() {	
						
							@Override
							public void onClick(View v) {
								OnCheckButtonClicked(act);							
							}
						});
		        }
		       }

		       // The pair rides on the tag so the activity's listener can recover which row was
		       // clicked.
		       detailGroupLine.setTag(pair);
		       groupDataUI.addView(item);
		}
		
		groupUI.addView(tvGroupTitle);
		groupUI.addView(groupDataUI);

		return groupUI;
	}
	
	/**
	 * Toggles the check. Created becomes Done and Invoiced becomes InvoicedDone. The reverse
	 * happens only for the appointment's own nurse. An invalid id stops here with nothing
	 * recorded.
	 */
	public void OnCheckButtonClicked(Acte act) {
			if (Helper.isValidGuid(act.getId()) == false){
				Helper.ShowMessage(this.context, 
						"Oups…", 
						"L'identifiant de cet acte n'est pas défini. Veuillez redémarrer l'application.");
				return;
			}
			
			// on change l'état de l'acte
			if (act.getState() == eActeState.RtcCreated){
				act.setState(eActeState.RtcDone);
			} else if (act.getState() == eActeState.RtcInvoiced ){
				act.setState(eActeState.RtcInvoicedDone);
			} else if (act.getState() == eActeState.RtcDone || act.getState() == eActeState.RtcInvoicedDone ){
				
				// vérifie si l'acte à validé appartient bien à l'infirmière
				if (act.getAppointment().getNurseId() != null && act.getAppointment().getNurseId().equals(new PreferenceHelper(context).getHpAssociatedId())){
					if (act.getState() == eActeState.RtcDone){
						act.setState(eActeState.RtcCreated);
					} else {
						act.setState(eActeState.RtcInvoiced);
					}
				} else {
		    		Helper.ShowMessage(this.context, 
		    				"Oups…", 
		    				"Vous ne pouvez pas décocher un acte validé par un autre infirmier.");
				}
			}
			
				// Every path past the id check appends an entry, even when the state did not
				// change.
				AgendaMarksHistory marksHistory =  new AgendaMarksHistory(act.getId(), act.getAppointment().getDateTime(), act.getState(), AgendaMarksHistory.CACHE_FILE_NAME_ACT);
				AgendaMarksHistory.appendInCacheFile(this.context, marksHistory);
				
				// Sert à rafraichire la vue apres avoir changer l'état d'un acte.
				if(this.context instanceof EditAgendaActivity){
					((EditAgendaActivity)this.context).refreshActes();
				}
			}
	
	
	/**
	 * Renvoi le prochain ImageView des icones disponible dans le layout de l'item (rdv).
	 * On doit commencer par appeler la méthode pour le premier image utilise.
	 * Et ne JAMAIS appeler la méthode si on utilise pas de nouvel imageview.
	 * @param view la vue.
	 * @return un imageview disponible.
	 */
	private ImageView getNextImageView(View view){
		// Slots are claimed in order 1 to 7 and stay claimed until the next icon row frees them.
		// Once all seven are taken, it returns null.
		if (image1 == null){
			image1 = (ImageView) view.findViewById(R.id.editAgendaItemIconeImg1);
			return image1;
		} else if (image2 == null){
			image2 = (ImageView) view.findViewById(R.id.editAgendaItemIconeImg2);
			return image2;
		} else if (image3 == null){
			image3 = (ImageView) view.findViewById(R.id.editAgendaItemIconeImg3);
			return image3;
		} else if (image4 == null){
			image4 = (ImageView) view.findViewById(R.id.editAgendaItemIconeImg4);
			return image4;
		} else if (image5 == null){
			image5 = (ImageView) view.findViewById(R.id.editAgendaItemIconeImg5);
			return image5;
		} else if (image6 == null){
			image6 = (ImageView) view.findViewById(R.id.editAgendaItemIconeImg6);
			return image6;
		} else if (image7 == null){
			image7 = (ImageView) view.findViewById(R.id.editAgendaItemIconeImg7);
			return image7;
		} else {
			return null;
		}
	}
	
}
