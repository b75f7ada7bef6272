/*
 * Adapts a single dialog's dismiss() into a Kotlin Function0 so it can be scheduled after a
 * four-star tap. The reflection methods report it as LayoutDialog.dismiss with signature
 * dismiss()V.
 */
package com.obsavel.allrounddownload.mvvm.ui.dialog;

import app.common.core.ui.screen.dialog.LayoutDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class DismissFourStarAction extends FunctionReference implements Function0 {
  @Override
  public Object invoke() {
    ((LayoutDialog)this.receiver).dismiss();
    // Unit is returned because Function0 must yield a value.
    return Unit.INSTANCE;
  }

  public DismissFourStarAction(LayoutDialog dialog) {
    super(0, dialog);
  }

  @Override
  public final String getName() {
    return "dismiss";
  }

  @Override
  public final KDeclarationContainer getOwner() {
    return Reflection.getOrCreateKotlinClass(LayoutDialog.class);
  }

  @Override
  public final String getSignature() {
    return "dismiss()V";
  }
}
